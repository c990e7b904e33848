import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the SDK's packaging tool adt.jar (lib/adt.jar of the stand-in SDK; the stubs module's
 * build makes it from this file), for iOS, run as "java -jar adt.jar ...":
 * <ul>
 * <li>-version: prints the tool's version.</li>
 * <li>-package -target ipa-* [-listen port | -connect host] [-sampler] [-hideAneLibSymbols yes|no]
 * [-provisioning-profile file] [-storetype pkcs12 -keystore file -storepass password] App.ipa
 * app.xml files... [-extdir dir] [-platformsdk dir]: writes App.ipa (a zip: Payload/App.app/ holding
 * the descriptor, the files and folders, and the profile as embedded.mobileprovision) from its inputs,
 * relative to the working folder. A target for a device needs the profile and a key store the
 * password opens.</li>
 * <li>-installApp -platform ios -device handle -package file.ipa, -uninstallApp -platform ios
 * -device handle -appid id, -launchApp ...: installs, removes or starts the application (nothing to
 * do here); installing needs the package.</li>
 * </ul>
 * It records its arguments as a line "adt&lt;TAB&gt;arg..." in the file FLEXIDE_PROGRAMS_LOG (default
 * /tmp/flexide-programs.log). Errors go to the standard error with a non-zero exit value.
 */
public class Adt
{
	public static void main(String[] args) throws IOException
	{
		String log = System.getenv().getOrDefault("FLEXIDE_PROGRAMS_LOG", "/tmp/flexide-programs.log");
		try (PrintWriter out = new PrintWriter(new FileWriter(log, true)))
		{
			StringBuilder line = new StringBuilder("adt");
			for (String arg : args)
				line.append('\t').append(arg);
			out.println(line);
		}
		String command = args.length == 0 ? "" : args[0];
		switch (command)
		{
			case "-version":
				System.out.println("3.4.0.2540");
				return;
			case "-package":
				System.exit(pack(args));
				return;
			case "-installApp":
				String ipa = value(args, "-package");
				if (value(args, "-device") == null || ipa == null || !new File(ipa).isFile())
					System.exit(fail("no package to install: " + ipa, 1));
				return;
			case "-uninstallApp":
			case "-launchApp":
				return;
			default:
				System.exit(fail("usage: adt -version | -package ... | -installApp ... | -uninstallApp ... | -launchApp ...", 2));
		}
	}

	private static int pack(String[] args) throws IOException
	{
		String target = null, profile = null, keystore = null, storepass = null;
		List<String> positional = new ArrayList<String>();
		for (int i = 1; i < args.length; i++)
		{
			String arg = args[i];
			switch (arg)
			{
				case "-sampler":
					break;
				case "-target":
					target = ++i < args.length ? args[i] : null;
					break;
				case "-provisioning-profile":
					profile = ++i < args.length ? args[i] : null;
					break;
				case "-keystore":
					keystore = ++i < args.length ? args[i] : null;
					break;
				case "-storepass":
					storepass = ++i < args.length ? args[i] : null;
					break;
				case "-listen":
				case "-connect":
				case "-hideAneLibSymbols":
				case "-storetype":
				case "-extdir":
				case "-platformsdk":
					i++;
					break;
				default:
					if (arg.startsWith("-"))
						return fail("unknown option " + arg, 2);
					positional.add(arg);
			}
		}
		if (target == null || !target.startsWith("ipa-"))
			return fail("the target must be one of ipa-*: " + target, 2);
		if (positional.size() < 3)
			return fail("usage: adt -package -target ipa-* [options] App.ipa app.xml files...", 2);
		File ipa = new File(positional.get(0)), descriptor = new File(positional.get(1));
		if (!ipa.getName().endsWith(".ipa"))
			return fail("the package must be an .ipa file: " + ipa, 2);
		for (String input : positional.subList(1, positional.size()))
		{
			if (!new File(input).exists())
				return fail("file not found: " + input, 3);
		}
		if (!target.endsWith("-simulator"))
		{
			if (profile == null || !new File(profile).isFile())
				return fail("a provisioning profile is needed: " + profile, 4);
			if (keystore == null || !new File(keystore).isFile())
				return fail("a signing key store is needed: " + keystore, 5);
			try (InputStream in = new FileInputStream(keystore))
			{
				KeyStore.getInstance("PKCS12").load(in, storepass == null ? new char[0] : storepass.toCharArray());
			}
			catch (Exception e)
			{
				return fail("the key store cannot be opened with the password: " + e.getMessage(), 5);
			}
		}
		String app = "Payload/" + ipa.getName().replaceFirst("\\.ipa$", "") + ".app/";
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ipa)))
		{
			add(zip, app + descriptor.getName(), descriptor);
			for (String input : positional.subList(2, positional.size()))
			{
				File file = new File(input);
				add(zip, app + file.getName(), file);
			}
			if (profile != null)
				add(zip, app + "embedded.mobileprovision", new File(profile));
		}
		return 0;
	}

	private static void add(ZipOutputStream zip, String name, File file) throws IOException
	{
		if (file.isDirectory())
		{
			File[] children = file.listFiles();
			if (children != null)
			{
				for (File child : children)
					add(zip, name + "/" + child.getName(), child);
			}
			return;
		}
		zip.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(file))
		{
			in.transferTo(zip);
		}
		zip.closeEntry();
	}

	private static String value(String[] args, String option)
	{
		for (int i = 0; i + 1 < args.length; i++)
		{
			if (args[i].equals(option))
				return args[i + 1];
		}
		return null;
	}

	private static int fail(String message, int exitValue)
	{
		System.err.println("adt: " + message);
		return exitValue;
	}
}
