/*
 * Numeric kinds for parse-tree nodes. Each id indexes jjtNodeName, so id 2 maps to "OpNode", and
 * both lists must stay in the same order.
 */
package com.zoho.sheet2app.jep.v320.parser;

public interface JccParserTreeConstants
{
    public int JJTSTART = 0;
    public int JJTVOID = 1;
    public int JJTOPNODE = 2;
    public int JJTVARNODE = 3;
    public int JJTTABLEVARNODE = 4;
    public int JJTFUNNODE = 5;
    public int JJTRANGENODE = 6;
    public int JJTCONSTANT = 7;

    public String[] jjtNodeName = {
        "Start",
        "void",
        "OpNode",
        "VarNode",
        "TableVarNode",
        "FunNode",
        "RangeNode",
        "Constant",
    };
}
