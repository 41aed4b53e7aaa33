/*
 * Keeps a bounded, newest-first history of versions, each paired with a string id, in a linked
 * list. Push with only a value prepends an entry whose id is stamped from the clock and trims the
 * oldest entry past the limit; peek and pop read or remove the head.
 */
package com.zoho.sheet2app.cstore.ext.version;

import com.zoho.sheet2app.cstore.operation.filter.Pair;

import java.util.LinkedList;

public class Persistor<T>
{
	/**
	 * Cap applied only by the single-argument push; with 10 entries held, an eleventh push drops
	 * the tail.
	 */
	public int undo_redo_limit = 10;
	public LinkedList<Pair<String,T>> universe = null;

	public LinkedList<Pair<String,T>> getUniverse()
	{
		// Returns a shallow copy, so callers can reorder or iterate it without changing the held
		// list, though the pairs themselves are shared.
		return (LinkedList<Pair<String,T>>) universe.clone();
	}

	public int size()
	{
		return universe.size();
	}

	public Persistor()
	{
		universe = new LinkedList<Pair<String,T>>();
	}

	public Persistor(LinkedList<Pair<String,T>> univ)
	{
		if(univ != null)
		{
			universe = univ;
		}
	}

	public void clear()
	{
		universe.clear();
	}
	
	public T peek()
	{
		Pair<String,T> temp = universe.peek();
		if(temp == null)
		{
			throw new NullPointerException("No more versions");
		}
		else
		{
			return temp.value;
		}
	}

	public T pop()
	{
		Pair<String,T> temp = universe.removeFirst();
		if(temp == null)
		{
			throw new NullPointerException("No more versions");
		}
		else
		{
			return temp.value;
		}
	}
	
	public void push(T version)
	{
		if(version != null)
		{
			Pair<String,T> temp = new Pair<String,T>();
			temp.set(generateVersionID(),version);
			universe.addFirst(temp);
			if(universe.size() > undo_redo_limit )
			{
				universe.removeLast();
			}
		}
	}
	
	public void push(String versionId,T version)
	{
		if(version != null && versionId != null && !versionId.equals("") )
		{
			Pair<String,T> temp = new Pair<String,T>();
			temp.set(versionId, version);
			// Appends at the tail, unlike the other push, and skips the limit check.
			universe.add(temp);
		}
	}

	public static String generateVersionID() {
		return "version:"+System.currentTimeMillis();
	}

	@Override
	public String toString()
	{
		String result = "";
		Pair<String,T> temp = null;
		int len = universe.size();
		for (int i = 0; i < len; i++) {
			temp = universe.get(i);
			result  += "\tkey ="+temp.key+"\tvalue="+temp.value+"\n";
		}
		
		return result;
	}
}
