package org.jalvifen.jpl.commons.app;

import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * The command line parameters of an application: default settings, then the options (with
 * <code>-h</code> and <code>-v</code>) and the arguments given. Prints the usage and exits on
 * <code>-h</code> and, with a non-zero status, on a parse error.
 */
public abstract class AbstractApplicationParameters {

	/** The settings: the defaults, then the options given. */
	protected Properties settings;

	private final Class<?> mainClass;

	private final String version;

	public AbstractApplicationParameters(Class<?> mainClass, String version, String argsUsage, String[] args) {
		this.mainClass = mainClass;
		this.version = version;
		settings = new Properties();
		init();
		addSettings(settings);
		Options options = createAppOptions();
		options.addOption("h", "help", false, "print this help.");
		options.addOption("v", "version", false, "print the version.");
		String usage = mainClass.getSimpleName() + " [options] " + argsUsage;
		try {
			CommandLine line = new DefaultParser().parse(options, args);
			if (line.hasOption("h")) {
				new HelpFormatter().printHelp(usage, options);
				System.exit(0);
			}
			if (line.hasOption("v")) {
				System.out.println(mainClass.getSimpleName() + " " + version);
				System.exit(0);
			}
			parseSpecificOptions(options, settings, line);
			setPropertyValues();
			parseArguments(line.getArgList());
		} catch (ParseException e) {
			System.err.println(e.getMessage());
			new HelpFormatter().printHelp(usage, options);
			System.exit(1);
		}
	}

	/** Called first, before the settings are filled. */
	public abstract void init();

	/** Puts the default settings. */
	public abstract void addSettings(Properties settings);

	/** Returns the options of the application. */
	public abstract Options createAppOptions();

	/** Copies the options given into the settings. */
	public abstract void parseSpecificOptions(Options options, Properties settings, CommandLine line)
			throws ParseException;

	/** Sets the parameter values from the settings; none here. */
	protected void setPropertyValues() throws ParseException {
	}

	/** Reads the arguments left after the options. */
	public abstract void parseArguments(List<String> args) throws ParseException;

	/** Returns the parameter values of the application, one a line. */
	public abstract String getSpecificParamInfos();

	@Override
	public String toString() {
		return mainClass.getSimpleName() + " " + version + "\n" + getSpecificParamInfos();
	}
}
