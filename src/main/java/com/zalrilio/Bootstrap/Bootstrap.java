/*
 * Starts a program by loading a bootstrap class from a directory under the working directory and
 * calling its boot with a config followed by the target classpath, class and config. If any step
 * of that fails, the same steps are repeated with the backup classpath, class and config. main
 * needs nine arguments and passes the last three through.
 */
package com.zalrilio.Bootstrap;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * 
 * Bootstrap load class
 * 
 */
public class Bootstrap
{
	public static final String separator = System.getProperty("file.separator");

	@SuppressWarnings({ "rawtypes", "resource" })
	public Bootstrap(String cp, String sCls, String cp_cfg, String cp_bk, String sCls_bk, String cp_cfg_bk, String[] args)
	{
		// The absolute path of an empty File is the current working directory.
		String libPath = new File("").getAbsolutePath();
		String[] bootArgs = new String[args.length + 1];
		// i runs from args.length-1 down to 0, copying args[i] into bootArgs[i+1] and leaving slot
		// 0 free for the config; three args fill slots 1 to 3.
		for (int i = bootArgs.length-1; i-- > 0;)
			bootArgs[i + 1] = args[i];
		
		try
		{
			File dir = new File(libPath + separator + cp);
			URL[] urls = { dir.toURL() };
			ClassLoader cl = new URLClassLoader(urls);
			Class cls = cl.loadClass(sCls);
			Object bootObj = cls.newInstance();
			// Slot 0 is set per attempt, so the backup attempt overwrites it with its own config.
			bootArgs[0] = cp_cfg;
			((BootstrapSupport)bootObj).boot(bootArgs);
		}
		catch (Exception e)
		{
			// Any exception leads here, including a loaded class that is not a BootstrapSupport or
			// a boot call that throws after it has already partly run.
			e.printStackTrace();
			
			// fall back to the backup bootstrap
			try
			{
				File dir = new File(libPath + separator + cp_bk);
				URL[] urls = { dir.toURL() };
				ClassLoader cl = new URLClassLoader(urls);
				Class cls = cl.loadClass(sCls_bk);
				Object bootObj = cls.newInstance();
				bootArgs[0] = cp_cfg_bk;
				((BootstrapSupport)bootObj).boot(bootArgs);
			}
			catch (Exception excpt)
			{
				// A failing backup is only printed; the constructor still returns normally.
				excpt.printStackTrace();
			}
		}
	}

	public static void main(String[] args)
	{
		if (args.length<9)
		{
			System.out.println("Usage: Bootstrap <bootstrap classpath> <bootstrap class> <bootstrap config> " + 
			                                       "<bk bootstrap classpath> <bk bootstrap class> <bk bootstrap config> " + 
			                                       "<classpath> <class> <class config>");
			// Stops before args is indexed, since fewer than nine arguments would throw.
			System.exit(0);
		}
		
		// Arguments after the ninth are ignored.
		new Bootstrap(args[0], args[1], args[2], args[3], args[4], args[5], new String[]{args[6], args[7], args[8]});
	}
}
