package com.free.wifi.password.hotspots.provider;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Joins selection clauses with AND and collects their args in the same order, so the args bind to
 * the placeholders of the clauses added first, then of the later ones.
 */
final class SelectionBuilder
{
	final StringBuilder selection;
	private final ArrayList<String> args;

	/**
	 * The byte is unused; the provider passes 0.
	 */
	SelectionBuilder(byte unused)
	{
		selection = new StringBuilder();
		args = new ArrayList<String>();
	}

	/**
	 * An empty or null clause is skipped together with its args. Each clause is parenthesised, so
	 * "a = ? OR b = ?" then "_id = ?" gives "(a = ? OR b = ?) AND (_id = ?)".
	 */
	void add(String clause, String[] clauseArgs)
	{
		if (TextUtils.isEmpty(clause))
			return;
		if (selection.length() > 0)
			selection.append(" AND ");
		selection.append('(').append(clause).append(')');
		if (clauseArgs != null)
		{
			for (String arg : clauseArgs)
				args.add(arg);
		}
	}

	String[] getArgs()
	{
		return args.toArray(new String[args.size()]);
	}
}
