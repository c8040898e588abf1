package com.zalrilio.AutoUpdate;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record: time, level, logger name and message joined by the field separator, then
 * the stack trace of a record that carries one.
 */
public class IFXFESimpleFormatter extends Formatter {
	private static final String newline = System.getProperty("line.separator");
	private String sSeparator;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public IFXFESimpleFormatter(String separator) {
		sSeparator = separator;
	}

	public synchronized String format(LogRecord record) {
		StringBuffer sb = new StringBuffer();
		sb.append(dateFormat.format(new Date(record.getMillis()))).append(sSeparator);
		sb.append(record.getLevel().getName()).append(sSeparator);
		sb.append(record.getLoggerName()).append(sSeparator);
		sb.append(formatMessage(record)).append(newline);
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw.toString());
		}
		return sb.toString();
	}
}
