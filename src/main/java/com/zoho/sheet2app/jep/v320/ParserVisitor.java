/*
 * Declares a visitor over six parse-tree node types; each overload takes a node and a
 * caller-chosen data object, returns any result, and may throw JepException.
 */
package com.zoho.sheet2app.jep.v320;

import com.zoho.sheet2app.jep.parser.ASTRangeNode;
import com.zoho.sheet2app.jep.parser.ASTTableVarNode;
import com.zoho.sheet2app.jep.v320.parser.ASTConstant;
import com.zoho.sheet2app.jep.v320.parser.ASTFunNode;
import com.zoho.sheet2app.jep.v320.parser.ASTOpNode;
import com.zoho.sheet2app.jep.v320.parser.ASTVarNode;

/**
 * Visitor for the nodes of the parse tree, with one {@code visit} method
 * per node type.
 */
public interface ParserVisitor {
	Object visit(ASTConstant node, Object data) throws JepException;
	Object visit(ASTFunNode node, Object data) throws JepException;
	Object visit(ASTVarNode node, Object data) throws JepException;
	Object visit(ASTOpNode node, Object data) throws JepException;
	/**
	 * The range and table-variable node types come from a different parser package than the other
	 * four, so implementations must import both packages.
	 */
	Object visit(ASTRangeNode node, Object data) throws JepException;
	Object visit(ASTTableVarNode node, Object data) throws JepException;
}
