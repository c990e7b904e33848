package com.adobe.flash.compiler.filespecs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Supplier;

/**
 * Stand-in for the ActionScript compiler's file specification: a path whose text comes from the disk
 * (UTF-8), from a fixed string, or from a supplier such as an editor's document.
 */
public class FileSpecification implements IFileSpecification
{
	private final String fPath;
	private final Supplier<String> fText;

	/** The file on the disk at that path. */
	public FileSpecification(String path)
	{
		this(path, (Supplier<String>)null);
	}

	/** The file at that path with that text. */
	public FileSpecification(String path, String text)
	{
		this(path, () -> text);
	}

	/** The file at that path whose current text the supplier gives (null: read the disk). */
	public FileSpecification(String path, Supplier<String> text)
	{
		fPath = path;
		fText = text;
	}

	public String getPath()
	{
		return fPath;
	}

	public Reader createReader() throws IOException
	{
		if (fText != null)
			return new StringReader(fText.get());
		return new InputStreamReader(Files.newInputStream(Paths.get(fPath)), StandardCharsets.UTF_8);
	}

	@Override
	public String toString()
	{
		return fPath;
	}
}
