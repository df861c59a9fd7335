/*
 * Builds a multipart form describing a user report, the app version, the current user from
 * Authentication and device details, optionally with zipped supplemental files and a zipped
 * extract of logcat, and posts it over HTTP. Callers set the public fields and call Submit, which
 * calls GetEntity to assemble the body. GetEntity fills the plain form fields, then AddFiles and
 * AddLogs each write a temporary zip into the app cache directory and attach it. AddLogs gets its
 * text from GetLogs, which keeps only logcat lines containing ids gathered by GetProcessIds.
 * Errors are logged, and Submit then returns 0 instead of throwing.
 */
package com.tallavik.synapsesdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The Feedback class is used to create and submit feedback to the Feedback service. Any feedback 
 * submitted via the Feedback class is associated with the current authenticated user.
 */
public class Feedback {
	
	/**
	 * Feedback category.
	 */
	public enum Category 
	{
		/**
		 * Feedback as a general inquiry/question
		 */
		GENERAL,
		
		/**
		 * Feedback as a feature request
		 */
		FEATURE_REQUEST,
		
		/**
		 * Feedback as a bug report
		 */
		BUG_REPORT;
		
		/**
		 * Maps each category to the numeric code sent in the category form field: GENERAL 1,
		 * FEATURE_REQUEST 2, BUG_REPORT 3. The default returns GENERAL's code, and a null argument
		 * throws in the switch before any case is reached.
		 */
		static int GetValue(Category category)
		{
			switch(category)
			{
				case GENERAL:
					return 1;
					
				case FEATURE_REQUEST:
					return 2;
					
				case BUG_REPORT:
					return 3;
				
				default:
					return 1;
			}
		}
			
	}

	   
    /**
     * Placeholder value sent for any text field left empty and for device details that are not
     * collected.
     */
    private static final String STR_EMPTY_FIELD	= "--notdefined";
    
    /**
	 * Gets or sets the title of the feedback report.
	 */
	public String Title;
	
	/**
	 * Gets or sets the description of the feedback report.
	 */
	public String Description;
	
	/**
	 * Gets or sets the supplemental data to be attached to this feedback report.
	 */
	public String SupplementalData;
	
	/**
	 * Gets or sets the category of the feedback report.
	 */
	public Category FeedbackCategory;
	
	/**
	 * Indicates if log files will be collected and included in the feedback report.
	 */
	public boolean IncludeLogs;
	
	/**
	 * Gets or sets a collection of custom files to be attached to the feedback report.
	 */
	public List<File> SupplementalFiles;
    
    /**
	 * Constructs an empty Feedback instance.
	 */
	public Feedback() 
	{
		// Every text field starts at the placeholder, the category at GENERAL and log collection
		// on, so a report with no further setup still supplies a value for each form field;
		// SupplementalFiles stays null, which AddFiles treats as no files.
		Title = STR_EMPTY_FIELD;
		Description = STR_EMPTY_FIELD;
		SupplementalData = STR_EMPTY_FIELD;
		FeedbackCategory = Category.GENERAL;
		IncludeLogs = true;
	}
	
	/**
	 * Submits this feedback report to the Feedback service.
	 * @return The long feedback ID.
	 */
	public long Submit() {
		try 
        {
        	// GetEntity runs before anything is sent, so the form and both zip files are built on
        	// the calling thread, and the shared client's synchronous call blocks until the server
        	// answers.
        	Request request = new Request.Builder().url("https://feedback.example/report/submit").post(GetEntity()).build();
        	// A non-success status does not throw here; getStringResponse returns an XML error
        	// document, which then fails the parse below.
        	String response = HttpUtility.getInstance().getStringResponse(request);
        	Logger.i("Feedback", "Feedback response: " + response);
        	try
			{
				// The success body must be the bare numeric id: "42" gives 42, while "42\n" or any
				// other text throws NumberFormatException.
				return Long.valueOf(response);
			}
        	catch (Exception e) 
        	{
        		Logger.e("Feedback", "Parse failed", e) ;
				Logger.e("Feedback", "Failed to parse \""+ response + "\" as a long");
            	return 0;
			}
        } 
		catch (Exception e) 
		{
        	Logger.e("Feedback", "ExecuteRequest failed", e) ; 
        	// Parse failures and request or body-building failures both return 0, so callers
        	// cannot tell them apart.
        	return 0; 
        }
	}
    
    /**
     * The annotation only covers the totalMem read; the SDK_INT check further down keeps older
     * devices off that path.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private RequestBody GetEntity() throws UnsupportedEncodingException 
    {
        String version = STR_EMPTY_FIELD;

        // Null or empty text fields are overwritten with the placeholder in the public fields
        // themselves, so this object keeps the substituted values after Submit.
        if (TextUtils.isEmpty(Title)) 
        	Title = STR_EMPTY_FIELD;
        
        if (TextUtils.isEmpty(Description)) 
        	Description = STR_EMPTY_FIELD;
        
        if (TextUtils.isEmpty(SupplementalData)) 
        	SupplementalData = STR_EMPTY_FIELD;

        // If the package lookup fails, version stays the placeholder.
        try {
            Context context = SynapseSDK.AppContext;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) 
        {
        	Logger.e("Feedback", "Unable to retrieve version information", e);
        }
        
        String serverIp = Authentication.getIntance().GetCurrentUser().GetServerIp();
        if(serverIp == null) serverIp = "0.0.0.0";
        
        int serviceCode = SynapseSDK.GetInstance().GetServiceCode();
        
        MultipartBody.Builder entityBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        entityBuilder.addFormDataPart("category", String.valueOf(Category.GetValue(FeedbackCategory)));
        // The service code is zero-padded to at least four digits: 7 becomes "0007", while 12345
        // stays "12345".
        entityBuilder.addFormDataPart("product", String.format("%04d", serviceCode));
        entityBuilder.addFormDataPart("version", version);
        entityBuilder.addFormDataPart("title", Title);
        entityBuilder.addFormDataPart("description", Description);
        entityBuilder.addFormDataPart("extra_data", SupplementalData);
        entityBuilder.addFormDataPart("razer_id", Authentication.getIntance().GetCurrentUser().GetId());
        entityBuilder.addFormDataPart("server_ip", serverIp);

        // Language, system and device are fixed values, and the cpu speed, gpu and memory type and
        // speed fields carry the placeholder.
        entityBuilder.addFormDataPart("language", "en");
        entityBuilder.addFormDataPart("os", SystemInfo.GetOsName());
        entityBuilder.addFormDataPart("os_version", SystemInfo.GetOsVersion());
        entityBuilder.addFormDataPart("os_language", SystemInfo.GetLocale());
        entityBuilder.addFormDataPart("cpu_type", SystemInfo.GetArchitecture());
        entityBuilder.addFormDataPart("cpu_speed", STR_EMPTY_FIELD);
        entityBuilder.addFormDataPart("gpu_type", STR_EMPTY_FIELD);
        entityBuilder.addFormDataPart("gpu_speed", STR_EMPTY_FIELD);
        entityBuilder.addFormDataPart("memory_type", STR_EMPTY_FIELD);
        entityBuilder.addFormDataPart("memory_speed", STR_EMPTY_FIELD);
        entityBuilder.addFormDataPart("system", "1");
        entityBuilder.addFormDataPart("device", "0");

        // ActivityManager.MemoryInfo.totalMem is only available from API 16, so older devices send
        // the placeholder; the value sent is total RAM in bytes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	ActivityManager actManager = (ActivityManager)SynapseSDK.AppContext.getSystemService(Context.ACTIVITY_SERVICE);
        	ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        	actManager.getMemoryInfo(memInfo);
        	long totalMemorySize = memInfo.totalMem;
        	entityBuilder.addFormDataPart("memory_size", String.valueOf(totalMemorySize));
        }
        else
        	entityBuilder.addFormDataPart("memory_size", STR_EMPTY_FIELD);
        
        // Files are attached before logs; each method adds its zip part only when it has something
        // to send.
        AddFiles(entityBuilder);
        AddLogs(entityBuilder);
        
        return entityBuilder.build();

    }
    
    /**
     * Writes the filtered log text as a single entry in a temporary zip in the cache directory and
     * attaches it as the zip_log part. Nothing is attached when IncludeLogs is false or GetLogs
     * returned null, but an empty log string still produces a zip with an empty entry.
     */
    private void AddLogs(MultipartBody.Builder multipartEntityBuilder)
	{
    	if(!IncludeLogs)
    		return;
    	
		FileOutputStream zipFile = null;
		
		try 
		{
            String logFile = GetLogs();
            
            if (logFile != null) 
            {
            	File zipfile = File.createTempFile("logs", ".zip", SynapseSDK.AppContext.getCacheDir());
            	zipFile = new FileOutputStream(zipfile);
            	ZipOutputStream s = new ZipOutputStream(zipFile);
            	ZipEntry entry = new ZipEntry("Android_razer.log");
            	s.putNextEntry(entry);
                        
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                s.write(logFile.getBytes());
            	
            	s.closeEntry();
            	// The zip stream is closed before the file is attached so its central directory is
            	// written; the file part is read only when the request body is written out.
            	s.close();
            	
                multipartEntityBuilder.addFormDataPart("zip_log", zipfile.getName(), RequestBody.create(null, zipfile));
            }
        } catch (IOException e) 
        {
        	Logger.e("Feedback", "Failed to add logs to feedback report", e);
			try {
				if (zipFile != null) zipFile.close();
			} catch (IOException e1) {
				Logger.e("Feedback", "Parse failed", e1) ;
			} 
		}
	}
	
	/**
	 * Dumps logcat once and keeps each line that contains any collected id as a substring, so id
	 * "12" also matches a line carrying 1234. A line is appended once for each id it contains.
	 * Returns null only when running or reading logcat throws; an empty id list yields an empty
	 * string.
	 */
	private String GetLogs()
	{
		String logText = null;
        try 
        {
        	List<String> processIds = GetProcessIds();
            // Retrieve the logs
            Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder log = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) 
            {
                for(String id: processIds)
                {
                    if(line.contains(id))
                    {
                        log.append(line);
                        log.append('\n');
                    }
                }
            }
            logText = log.toString();
        } catch (Exception e) {
        	Logger.e("Feedback", "Error reading logs", e) ;
        }
        return logText;
	}
	
	/**
	 * Scans logcat in the process format for lines containing the session start marker and takes
	 * the first run of digits on each as an id. If the logcat call throws before the scan ends,
	 * the list returned holds only the ids found so far and not this process's pid.
	 */
	private List<String> GetProcessIds()
	{
	    List<String> ids = new ArrayList<>();
	    
	    try 
        {
	        Process logcatProcess =  Runtime.getRuntime().exec("logcat -d -v process" );
	        BufferedReader reader = new BufferedReader(
	                new InputStreamReader(logcatProcess.getInputStream()));
	        String line = "";
	        Pattern pattern = Pattern.compile("[0-9]+"); 
	        
	        while ((line = reader.readLine()) != null) 
	        {
	            if (line.contains("*** Session Start ***")) 
	            {
	                Matcher matcher = pattern.matcher(line);
	                if (matcher.find()) 
	                    ids.add(matcher.toMatchResult().group());
	            }
	        }
	        
	        // This process's pid is added after the scan, so it is included even when no marker
	        // line was found, and kept a second time if a marker already supplied it.
	        int processId = android.os.Process.myPid();
            ids.add(String.valueOf(processId));
            
	    } catch (Exception e) 
	    {
	        Logger.e("Feedback", "Error reading logs", e) ;
	    }
	    
	    return ids;
	}
	
	/**
	 * Zips each supplemental file as an entry named by its file name into one temporary cache
	 * file, attached as the dxdiag part. A failure while copying one file, including a second file
	 * with the same name (putNextEntry throws ZipException), skips only that entry. A file that
	 * cannot be opened throws to the outer catch, and then no part is attached.
	 */
	private void AddFiles(MultipartBody.Builder multipartEntityBuilder) 
    {
		if(SupplementalFiles == null || SupplementalFiles.size() == 0)
			return;
		
		FileOutputStream zipFile = null;
		
		try 
		{
			File zipfile = File.createTempFile("Supp", ".zip", SynapseSDK.AppContext.getCacheDir());
			zipFile = new FileOutputStream(zipfile);
			ZipOutputStream s = new ZipOutputStream(zipFile);
			// One buffer is reused for every file; a 10,000-byte file is copied in chunks of 4096,
			// 4096 and 1808 bytes.
			byte data[] = new byte[BUFFSIZE];
			int count;
			
        	for(File file : SupplementalFiles)
        	{
        		FileInputStream fi = new FileInputStream(file);
        		BufferedInputStream origin = new BufferedInputStream(fi, BUFFSIZE);

        		try
                {
                    ZipEntry entry = new ZipEntry(file.getName());
                    s.putNextEntry(entry);
                    while ((count = origin.read(data, 0, BUFFSIZE)) != -1)
                    {
                        s.write(data, 0, count);
                    }
                    s.closeEntry();
                } catch (Exception e)
                {
                	Logger.e("Feedback", "Failed to add " + file.getName() + " to supplemental files.", e);
                }
                finally
                {
                    // The input file is closed whether or not its copy succeeded, while the zip
                    // stream stays open for the next file.
                    origin.close();
                }
        	}
        	
        	s.close();
        	
            multipartEntityBuilder.addFormDataPart("dxdiag", zipfile.getName(), RequestBody.create(null, zipfile));
            
        } catch (IOException e) 
        {
        	Logger.e("Feedback", "Failed to add logs to feedback report", e);
			try {
				if (zipFile != null) zipFile.close();
			} catch (IOException e1) {
				Logger.e("Feedback", "Parse failed", e1) ;
			} 
		}
    }
		
	/**
	 * Size of both the copy buffer and the BufferedInputStream buffer used in AddFiles.
	 */
	private static final int BUFFSIZE = 4096;
}
