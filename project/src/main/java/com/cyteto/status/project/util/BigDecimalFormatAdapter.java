/*
 * Format that prints any Number through a wrapped NumberFormat by converting it to double first,
 * and offers no parsing. A null value appends nothing; any other object that is not a Number is
 * logged and rejected.
 */
package com.cyteto.status.project.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BigDecimalFormatAdapter extends Format
{
	private static final Log log = LogFactory.getLog (BigDecimalFormatAdapter.class);

	private NumberFormat delegate;
	
	public BigDecimalFormatAdapter (NumberFormat delegate)
	{
		if (delegate == null)
		{
			log.fatal ("<init>: null delegate");
			throw new IllegalArgumentException ("null delegate");
		}
		this.delegate = delegate;
	}
	
	
	public StringBuffer format (Object obj, StringBuffer toAppendTo, 
		FieldPosition pos)
	{
		if (toAppendTo == null || pos == null)
		{
			log.fatal ("format: null parameters");
			throw new NullPointerException ("null parameters");
		}
		
		// A null obj passes this test but skips formatting, so toAppendTo comes back unchanged.
		if (obj == null || obj instanceof Number)
		{
			if (obj != null)
			{
				Number n = (Number) obj;
				// doubleValue rounds a value that has more significant digits than a double can
				// hold, so a long BigDecimal is formatted from its rounded double.
				this.delegate.format (n.doubleValue (), toAppendTo, pos);
			}
		}
		else
		{
			log.fatal ("format: formating Number only: " 
				+ obj.getClass ().getName ());
			throw new IllegalArgumentException ("formating Number only");
		}
		return toAppendTo;
	}
	
	
    public Object parseObject (String source, ParsePosition pos)
    {
    	// Format.parseObject(String) delegates here, so every parse path of this class throws.
    	throw new UnsupportedOperationException ();
    }
    
	
}
