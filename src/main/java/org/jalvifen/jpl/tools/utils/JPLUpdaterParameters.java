package org.jalvifen.jpl.tools.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jalvifen.jpl.commons.app.AbstractApplicationParameters;
import org.jalvifen.jpl.commons.collection.CollectionUtils;

/**
 * This class is dedicated to parse JPLFileUpdater command line arguments.
 * @see	org.jalvifen.jpl.commons.app.AbstractApplicationParameters<p/>
 *
 */
public class JPLUpdaterParameters extends AbstractApplicationParameters
{         	
	/** The current version number. */
	private static final String __VERSION__ = "1.0";	

	/**
	 * Set by parseArguments, only outside revert and clear mode.
	 */
	private File          ruleFile;	
	private List<String>  directories;	
	private Pattern       filenamePattern;
	private boolean       isIgnoreCaseSearch;
	private boolean       isRecursiveSearch;	
	private File          traceFile;
	private boolean       isBackupSelectedFiles;
	private boolean       isRevertOriState;
	private boolean       isClearBackupFiles;
	private boolean       isInteractive;
	
	private static final  String OPTION_NAME_DIR              = "dir";
	private static final  String OPTION_NAME_FILENAME_PATTERN = "target";
	private static final  String OPTION_NAME_IGNORE_CASE      = "ignore-case";	
	private static final  String OPTION_NAME_RECURSIVE        = "recursive";	
	private static final  String OPTION_NAME_TRACE            = "track";
	private static final  String OPTION_NAME_BACKUP           = "backup";
	private static final  String OPTION_NAME_REVERT           = "revert";
	private static final  String OPTION_NAME_CLEAR            = "clear";	
	private static final  String OPTION_NAME_INTERACTIVE      = "interactive";
		
	/* internal constant */
	private static final String OPTION_DEFAULT_TRACE_FILENAME = "./tracked-files.list";
	private static final List<String> OPTION_NAMES = new ArrayList<String>();
	
	static {
		OPTION_NAMES.add(OPTION_NAME_DIR);
		OPTION_NAMES.add(OPTION_NAME_FILENAME_PATTERN);
		OPTION_NAMES.add(OPTION_NAME_IGNORE_CASE);
		OPTION_NAMES.add(OPTION_NAME_RECURSIVE);
		OPTION_NAMES.add(OPTION_NAME_BACKUP);
		OPTION_NAMES.add(OPTION_NAME_REVERT);
		OPTION_NAMES.add(OPTION_NAME_CLEAR);
		OPTION_NAMES.add(OPTION_NAME_INTERACTIVE);
		OPTION_NAMES.add(OPTION_NAME_TRACE);
	}

	/**
	 * Class constructor
	 *
	 * @param mainClass the input main application class
	 * @param params    the input command line parameters
	 */
	public JPLUpdaterParameters(Class<?> mainClass, String[] params) 
	{
        // "<rule-file>" names the single positional argument that parseArguments expects.
        super(mainClass, __VERSION__, "<rule-file>", params);					
	}

	/* Initialize the directory list */
	@Override
	public void init()
	{ directories = new ArrayList<String>(); }
		
	/* Define default parameter settings */
	@Override
	public void addSettings(Properties settings)
	{
		// The default directory is the working directory. The value is later split into a list by
		// CollectionUtils.parseStringList.
		settings.setProperty(OPTION_NAME_DIR, ".");
		// The default target keeps only names ending in ".java", e.g. "Foo.java".
		settings.setProperty(OPTION_NAME_FILENAME_PATTERN, ".*\\.java");
		settings.setProperty(OPTION_NAME_IGNORE_CASE, "false");
		settings.setProperty(OPTION_NAME_RECURSIVE, "false");
		// A relative default, so the trace file lands in the working directory.
		settings.setProperty(OPTION_NAME_TRACE, OPTION_DEFAULT_TRACE_FILENAME);
		settings.setProperty(OPTION_NAME_BACKUP, "true");
		settings.setProperty(OPTION_NAME_REVERT, "false");
		settings.setProperty(OPTION_NAME_CLEAR, "false");
		settings.setProperty(OPTION_NAME_INTERACTIVE, "true");
	}

	/**
	 * Return a string containing specific parameter information values.
	 * @return a string containing specific parameter information values
	 */
	public String getSpecificParamInfos() 
	{
		StringBuilder sb = new StringBuilder();

		// In revert or clear mode only the fields that setPropertyValues sets in that mode are
		// reported.
		if(isRevertOriState || isClearBackupFiles) {
			sb.append("Reverting original files      "+isRevertOriState+"\n"); 
			sb.append("Clearing backup files         "+isClearBackupFiles+"\n"); 
			sb.append("From file                     "+traceFile+"\n"); 
		}
		else {
			sb.append("Temporary files\n");
			sb.append("  tracking temporary files    "+isBackupSelectedFiles);
			
			// With backup on, the bracket part ends its own line and the next "\n" adds a blank
			// line. With backup off, only the next "\n" ends the line.
			if(isBackupSelectedFiles)
				sb.append(" [stored in "+traceFile+"]\n");
			
			sb.append("\n");		
			sb.append("Class renaming rules\n");
			sb.append("  read from file                "+ruleFile+"\n\n");
			sb.append("Searching target files\n");
			sb.append("  from directories              "+directories+"\n");
			sb.append("  recursive search              "+isRecursiveSearch+"\n");
			sb.append("  filename pattern              "+filenamePattern+"\n");
			sb.append("  ignoring case                 "+isIgnoreCaseSearch+"\n");
		}
		
		return sb.toString();            
	}

	/**
	 * Create application command line arguments.
	 * @return the list of application command line options
	 */
	public Options createAppOptions() 
	{
		Options options = new Options();		
      
		options.addOption("d", OPTION_NAME_DIR, true, "define the (list of) directory(ies) ['dir1, ..., dirn'] to search files into \n(. by default).");
    // The help text shows the current "target" setting, so addSettings must have filled settings
    // before this runs.
    options.addOption("t", OPTION_NAME_FILENAME_PATTERN, true, "define file name target pattern ('"+settings.getProperty(OPTION_NAME_FILENAME_PATTERN)+"' by default).\n");		
		
    /* insensitive case search option */
		OptionBuilder.withLongOpt(OPTION_NAME_IGNORE_CASE);
		OptionBuilder.withDescription("insensitive case search");
    options.addOption(OptionBuilder.create());		

  /* trace option */
		OptionBuilder.withLongOpt(OPTION_NAME_TRACE);
		OptionBuilder.withDescription("file tracking the list of tempory files (by default: "
				+OPTION_DEFAULT_TRACE_FILENAME+")");
		// Only --track takes a value among the builder options; the others are plain flags.
		OptionBuilder.hasArg();		
    options.addOption(OptionBuilder.create());	
    
    options.addOption("r", OPTION_NAME_RECURSIVE, false, "recursive target search.\n");		
    
  /* backup option */
		OptionBuilder.withLongOpt(OPTION_NAME_BACKUP);
		OptionBuilder.withDescription("backup original target and edited files (see --"+OPTION_NAME_TRACE+") (enabled by default).");
    options.addOption(OptionBuilder.create());		
	
    /* roll back option */
		OptionBuilder.withLongOpt(OPTION_NAME_REVERT);
		OptionBuilder.withDescription("revert to original state (see --clear).");
    options.addOption(OptionBuilder.create());		    

    /* clear option */
		OptionBuilder.withLongOpt(OPTION_NAME_CLEAR);
		OptionBuilder.withDescription("remove all temporary files (see --"+OPTION_NAME_TRACE+").");
    options.addOption(OptionBuilder.create());		    
		
    /* interactive option */
		OptionBuilder.withLongOpt(OPTION_NAME_INTERACTIVE);
		OptionBuilder.withDescription("app prompts the user for whether to proceed with the " + 
               "entire operation.  If the response is not affirmative, the entire command is " + 
               "aborted");
    options.addOption(OptionBuilder.create());		    		
        
		
	  return options;
	}	

	/**
	 * Parse specific command line options
	 * @param options  the command line options
	 * @param settings the parameter settings
	 * @param line     the parse command line
	 * @throws ParseException if something goes wrong with the parsing
	 */
	public void parseSpecificOptions(Options options, Properties settings, CommandLine line)
		throws ParseException
	{	
		// Only option names listed in OPTION_NAMES are copied from the command line into settings,
		// so a new option must be added there as well as in createAppOptions.
		for(String optionName : OPTION_NAMES) {		
			if(line.hasOption(optionName)) {
				
				String value = line.getOptionValue(optionName);

				// Options without an argument are stored as "true". No option ever stores "false",
				// so --backup and --interactive, already true by default, cannot be switched off
				// through these options.
				if(value != null) settings.setProperty(optionName, line.getOptionValue(optionName));
				else              settings.setProperty(optionName, "true");
			}
		}		
	}	

	@Override
	protected void setPropertyValues()
		throws ParseException 
	{		
		super.setPropertyValues();
  			  		
		// The trace file and interactive flag are read before the early return because revert and
		// clear mode still need them.
		traceFile = new File(settings.getProperty(OPTION_NAME_TRACE));		
		isInteractive = Boolean.parseBoolean(settings.getProperty(OPTION_NAME_INTERACTIVE));		
		
		try {
			isClearBackupFiles    = Boolean.parseBoolean(settings.getProperty(OPTION_NAME_CLEAR));
			isRevertOriState      = Boolean.parseBoolean(settings.getProperty(OPTION_NAME_REVERT));
		
			// In revert or clear mode the search-related fields are left as they are: directories
			// keeps the empty list from init(), the flags stay false and filenamePattern stays
			// null. Callers in those modes should read only traceFile and isInteractive.
			if(isClearBackupFiles || isRevertOriState)
				return;
		}
		catch(NumberFormatException e) {
			new ParseException(e.getMessage());
		}		
		
		try {			
			isBackupSelectedFiles = Boolean.parseBoolean(settings.getProperty(OPTION_NAME_BACKUP));			
		}
		catch(NumberFormatException e) {
			new ParseException(e.getMessage());
		}

		try {			
			directories = CollectionUtils.parseStringList(settings.getProperty(OPTION_NAME_DIR));			
		}
		catch(NumberFormatException e) {
			new ParseException(e.getMessage());
		}
		
  	try {			
			isIgnoreCaseSearch = Boolean.parseBoolean(settings.getProperty(OPTION_NAME_IGNORE_CASE));			
		}
		catch(NumberFormatException e) {
			new ParseException(e.getMessage());
		}
  	
  	try {			
			isRecursiveSearch = Boolean.parseBoolean(settings.getProperty(OPTION_NAME_RECURSIVE));			
		}
		catch(NumberFormatException e) {
			new ParseException(e.getMessage());
		}		
  	
  	try {
  		// isIgnoreCaseSearch must already be set here, since it selects the compile flag for the
  		// pattern.
  		if(isIgnoreCaseSearch)
  			filenamePattern = Pattern.compile(settings.getProperty(OPTION_NAME_FILENAME_PATTERN), Pattern.CASE_INSENSITIVE);
  		else
  			filenamePattern = Pattern.compile(settings.getProperty(OPTION_NAME_FILENAME_PATTERN));
  	}
		catch(PatternSyntaxException e) {
			throw new ParseException(e.getMessage());
		}
				
	}
		
	@Override
	public void parseArguments(List<String> args) 
		throws ParseException 
	{
		// The revert and clear flags must already be set here. In those modes no rule file is
		// required, and ruleFile stays null.
		if(!isRevertOriState && !isClearBackupFiles) {
			if (args.size() == 0) throw new ParseException("missing rule file name");
			// Extra arguments only produce a warning. For example, with ["a.rules", "b"] the rule
			// file is "a.rules" and the message lists [b] as unused.
			if (args.size() >  1) System.err.println("too many arguments (unused="+args.subList(1, args.size())+")");

			ruleFile = new File(args.get(0));
			
			// A missing rule file is reported as a parse error rather than later, when the rules
			// are read.
			if(!ruleFile.exists())
				throw new ParseException(ruleFile+" not found");
		}
	}
	
	/**
	 * Return the input rule file
	 * @return the input rule file
	 */
	public final File getRuleFile() { return ruleFile; }
	
	/**
	 * Return the list of directories to browse for identifying target files.
	 * @return the list of directories to browse for identifying target files
	 */
	public final List<String> getDirectories() { return directories; }
	
	/**
	 * Return <code>true</code> if the search process is case insenstive, <code>false</code> otherwise.
	 * @return <code>true</code> if the search process is case insenstive, <code>false</code> otherwise
	 */
	public final boolean isIgnoreCaseSearch() { return isIgnoreCaseSearch; }
	
	/**
	 * Return <code>true</code> if the search process of target files is recursive, typically starting 
	 * from a list of directories, <code>false</code> otherwise.
	 * @return <code>true</code> if the search process of target files is recursive, typically starting 
	 * 	from a list of directories, <code>false</code> otherwise. 
	 */
	public final boolean isRecursiveSearch() { return isRecursiveSearch; }
	
	/**
	 * Return the target file filter based on file names.
	 * @return	the target file filter based on file names.
	 */
	public final Pattern getFilenamePattern() { return filenamePattern; }
	
	/**
	 * Return <code>true</code> if the original target and edited files are backed up,
	 * <code>false</code> otherwise.
	 * @return <code>true</code> if the original target and edited files are backed up,
	 * <code>false</code> otherwise
	 */	
	public boolean isBackupSelectedFiles() { return isBackupSelectedFiles; }

	/**
	 * Return the boolean status related to revert the original state, <code>true</code> if
	 * yes <code>false</code> otherwise.
	 * @return the boolean status related to revert the original state, <code>true</code> if
	 * yes <code>false</code> otherwise
	 */
	public boolean isRevertOriState() { return isRevertOriState; }
	
	/**
	 * Return  the boolean status related to whether the temporary files are
	 * deleted or not, <code>true</code> if yes <code>false</code> otherwise.
	 * @return the boolean status related to whether the temporary files are
	 * deleted or not, <code>true</code> if yes <code>false</code> otherwise
	 */
	public boolean isClearBackupFiles() { return isClearBackupFiles; }
	
	/**
	 * Return the location of the file tracking the temporary files.
	 * @return the location of the file tracking the temporary files (./tracked-files.list by default)
	 */
	public File getTracedFile() { return traceFile; }
	
	/**
	 * Return <code>true</code> if the backup, merge and clear operations are promoted
	 * into an interactive mode, <code>false</code> otherwise.
	 */
	public boolean isInteractive() { return this.isInteractive; }
	
	/**
	 * Set the flag for backing up the original target and edited files.
	 * @param b the backup flag
	 */
	public void setBackupSelectedFiles(boolean b) {
		// This overrides the value parsed from the settings.
		isBackupSelectedFiles = b;
	}
	
	public void setClearBackupFiles(boolean b) {
		// This overrides the value parsed from the settings. It does not rerun the revert/clear
		// check in setPropertyValues, so the search fields stay as that check left them.
		isClearBackupFiles = b;
	}	
	
	public void setInteractive(boolean b) {
		isInteractive = b;
	}	
}
