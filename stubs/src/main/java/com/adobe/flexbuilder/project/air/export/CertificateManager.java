package com.adobe.flexbuilder.project.air.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Stand-in for the IDE's AIR export: the signing certificates (PKCS#12 files) and the passwords given for them
 * in this session, and the paths that name them relative to a project.
 */
public class CertificateManager
{
	private static final CertificateManager INSTANCE = new CertificateManager();

	private final Map<IPath, String> passwords = new HashMap<IPath, String>();

	public static CertificateManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The path a launch configuration stores for a certificate.
	 */
	public static IPath getCertificatePath(String value)
	{
		return value == null || value.length() == 0 ? null : IPath.fromOSString(value);
	}

	/**
	 * A path relative to the project becomes the location in the project; an absolute one stays.
	 */
	public static IPath resolvePath(IPath path, IActionScriptProject project)
	{
		if (path == null || path.isAbsolute() || project == null)
			return path;
		return project.getProject().getLocation().append(path);
	}

	/**
	 * Whether the password opens the certificate's key store.
	 */
	public static boolean validatePassword(File certificate, String password) throws GeneralSecurityException, IOException
	{
		if (password == null)
			return false;
		try (InputStream in = new FileInputStream(certificate))
		{
			KeyStore.getInstance("PKCS12").load(in, password.toCharArray()); //$NON-NLS-1$
			return true;
		}
		catch (IOException e)
		{
			if (e.getCause() instanceof java.security.UnrecoverableKeyException)
				return false;
			throw e;
		}
	}

	/**
	 * Keeps the password for the certificate; the flag asks for it to be kept across sessions, which the
	 * stand-in does not do.
	 */
	public void setCertificatePassword(IPath certificate, String password, boolean persist)
	{
		passwords.put(certificate, password);
	}

	public String getCertificatePassword(IPath certificate)
	{
		return passwords.get(certificate);
	}
}
