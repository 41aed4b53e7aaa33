package com.zoho.sheet2app.jep.v320.configurableparser;

import java.util.Iterator;
import java.util.List;

/**
 * Adds two token lookahead to an iterator
 *
 * @param <E>
 */
public class Lookahead2Iterator<E>{
	
	Iterator<E> it;
	/**
	 * Both are null once the input runs out, so a null element in the input cannot be told apart
	 * from the end of input.
	 */
	E next=null;
	E nextnext=null;
	
	/**
	 * Create iterator from a list
	 * @param input
	 */
	public Lookahead2Iterator(List<E> input) {
		it = input.iterator();
		if ( it.hasNext() )
			next = it.next();
		
		if ( it.hasNext() )
			nextnext = it.next();
	}
	
	/**
	 * Create iterator from an iterator
	 * @param input
	 */
	public Lookahead2Iterator(Iterator<E> input) {
		it = input;
		if ( it.hasNext() )
			next = it.next();
		
		if ( it.hasNext() )
			nextnext = it.next();
	}
	
	/**
	 * Return the next element without consuming it
	 */
	public E peekNext(){
		
		return next;
	}

	/**
	 * Return the element after the next one
	 */
	public E nextnext() {
		return nextnext;
	}
	
	/**
	 * Consume the next token, update peek states
	 */
	public void consume() {
		next = nextnext;
		if ( it.hasNext() )
			nextnext = it.next();
		else 
			nextnext = null;
	}

}
