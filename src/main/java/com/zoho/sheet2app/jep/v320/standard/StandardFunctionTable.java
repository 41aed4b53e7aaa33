/*
 * Registers the built-in functions under the names that expressions use to call them. The
 * constructor fills the table by calling addFunction with one new command object per name.
 * shallowCopy builds on the parent's copy and installs a fresh rand command in it.
 */
package com.zoho.sheet2app.jep.v320.standard;

import com.zoho.sheet2app.jep.v320.FunctionTable;
import com.zoho.sheet2app.jep.v320.functions.Abs;
import com.zoho.sheet2app.jep.v320.functions.ArcCosine;
import com.zoho.sheet2app.jep.v320.functions.ArcCosineH;
import com.zoho.sheet2app.jep.v320.functions.ArcSine;
import com.zoho.sheet2app.jep.v320.functions.ArcSineH;
import com.zoho.sheet2app.jep.v320.functions.ArcTanH;
import com.zoho.sheet2app.jep.v320.functions.ArcTangent;
import com.zoho.sheet2app.jep.v320.functions.ArcTangent2;
import com.zoho.sheet2app.jep.v320.functions.Arg;
import com.zoho.sheet2app.jep.v320.functions.Average;
import com.zoho.sheet2app.jep.v320.functions.Binomial;
import com.zoho.sheet2app.jep.v320.functions.Ceil;
import com.zoho.sheet2app.jep.v320.functions.ComplexPFMC;
import com.zoho.sheet2app.jep.v320.functions.Conjugate;
import com.zoho.sheet2app.jep.v320.functions.Cosine;
import com.zoho.sheet2app.jep.v320.functions.CosineH;
import com.zoho.sheet2app.jep.v320.functions.Exp;
import com.zoho.sheet2app.jep.v320.functions.Floor;
import com.zoho.sheet2app.jep.v320.functions.If;
import com.zoho.sheet2app.jep.v320.functions.Imaginary;
import com.zoho.sheet2app.jep.v320.functions.LogBase2;
import com.zoho.sheet2app.jep.v320.functions.Logarithm;
import com.zoho.sheet2app.jep.v320.functions.MinMax;
import com.zoho.sheet2app.jep.v320.functions.Modulus;
import com.zoho.sheet2app.jep.v320.functions.NaturalLogarithm;
import com.zoho.sheet2app.jep.v320.functions.Polar;
import com.zoho.sheet2app.jep.v320.functions.Power;
import com.zoho.sheet2app.jep.v320.functions.Random;
import com.zoho.sheet2app.jep.v320.functions.Real;
import com.zoho.sheet2app.jep.v320.functions.Round;
import com.zoho.sheet2app.jep.v320.functions.Sine;
import com.zoho.sheet2app.jep.v320.functions.SineH;
import com.zoho.sheet2app.jep.v320.functions.SquareRoot;
import com.zoho.sheet2app.jep.v320.functions.Str;
import com.zoho.sheet2app.jep.v320.functions.Sum;
import com.zoho.sheet2app.jep.v320.functions.TanH;
import com.zoho.sheet2app.jep.v320.functions.Tangent;

/**
 * A default function table for Jep. Installs a set of standard functions.
 * 
 */
public class StandardFunctionTable extends FunctionTable {

    private static final long serialVersionUID = 300L;

    /**
     * Functions are grouped as trigonometric, hyperbolic, logarithmic, rounding, complex-number,
     * aggregate and miscellaneous.
     */
    public StandardFunctionTable() {

        // Trig
        addFunction("sin", new Sine());
        addFunction("cos", new Cosine());
        addFunction("tan", new Tangent());
        addFunction("asin", new ArcSine());
        addFunction("acos", new ArcCosine());
        addFunction("atan", new ArcTangent());
        addFunction("atan2", new ArcTangent2());

        // Hyperbolic
        addFunction("sinh", new SineH());
        addFunction("cosh", new CosineH());
        addFunction("tanh", new TanH());
        addFunction("asinh", new ArcSineH());
        addFunction("acosh", new ArcCosineH());
        addFunction("atanh", new ArcTanH());

        // Logarithmic
        addFunction("log", new Logarithm());
        addFunction("ln", new NaturalLogarithm());
        // lg is base 2, while ln is natural and log is a separate Logarithm command.
        addFunction("lg", new LogBase2());

        addFunction("exp", new Exp());
        addFunction("pow", new Power());
        addFunction("round", new Round());
        addFunction("floor", new Floor());
        addFunction("ceil", new Ceil());

        addFunction("re", new Real());
        addFunction("im", new Imaginary());
        addFunction("arg", new Arg());
        // cmod and abs both use Abs, but each name gets its own instance.
        addFunction("cmod", new Abs());
        // complex builds a complex value and polar does the same from another form. re, im, arg
        // and conj read or transform such values.
        addFunction("complex", new ComplexPFMC());
        addFunction("polar", new Polar());
        addFunction("conj", new Conjugate());

        addFunction("avg", new Average());
        // A single MinMax class serves both names; the boolean argument tells min and max apart.
        addFunction("min", new MinMax(true));
        addFunction("max", new MinMax(false));

        addFunction("sqrt", new SquareRoot());
        addFunction("abs", new Abs());
        addFunction("mod", new Modulus());
        addFunction("sum", new Sum());
        addFunction("rand", new Random());
        // The If command is a class of its own, so the evaluator handles it according to the
        // interfaces that class implements, for example as a callback that evaluates only the
        // branch it needs.
        addFunction("if", new If());
        addFunction("str", new Str());
        addFunction("binom", new Binomial());

    }

    @Override
    public FunctionTable shallowCopy() {
        // The parent's copy supplies all other entries, and this method changes none of them.
        FunctionTable ft = super.shallowCopy();
        // Each copy gets its own "rand" function instance.
        ft.addFunction("rand", new Random());
        return ft;
    }

}
