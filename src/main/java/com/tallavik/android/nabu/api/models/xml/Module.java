/*
 * Describes one downloadable module inside a ModuleList as Simple XML reads it. Every element is
 * optional and each field starts as an empty string, so a missing element leaves "" instead of
 * null. Because no field sets a name, each binds to the element spelled exactly like the field;
 * renaming a field changes which XML element it reads. All values, including numbers and yes/no
 * style flags, stay text, and any parsing or comparison is left to callers.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;

public class Module {
	@Element(required=false)
	public String DownloadURL = "";
	@Element(required=false)
	public String Name = "";
	@Element(required=false)
	public String Version = "";
	/**
	 * AdminPrivilegeRequired, RebootRequired and PostProcessRequired are raw strings; callers
	 * compare the text, since nothing here converts it to a boolean.
	 */
	@Element(required=false)
	public String AdminPrivilegeRequired = "";
	@Element(required=false)
	public String RebootRequired = "";
	@Element(required=false)
	public String PostProcessRequired = "";
	@Element(required=false)
	public String FileName = "";
	@Element(required=false)
	public String OriginalFileName = "";
	/**
	 * Kept as text; convert before any arithmetic, and expect "" when the element is missing.
	 */
	@Element(required=false)
	public String FileSize = "";
	/**
	 * Checksum is only meaningful together with ChecksumAlgorithm below, which names how it was
	 * computed.
	 */
	@Element(required=false)
	public String Checksum = "";
	@Element(required=false)
	public String ModuleID = "";
	/**
	 * VersionValue is read separately from Version; nothing here relates or compares the two.
	 */
	@Element(required=false)
	public String VersionValue = "";
	@Element(required=false)
	public String ModuleType = "";
	@Element(required=false)
	public String ModuleCategory = "";
	@Element(required=false)
	public String DeploymentAgent = "";
	@Element(required=false)
	public String OSName = "";
	@Element(required=false)
	public String Locale = "";
	@Element(required=false)
	public String ChecksumAlgorithm = "";
	@Element(required=false)
	public String DisplayName = "";
	@Element(required=false)
	public String HideUpdateManager = "";
	@Element(required=false)
	public String InstallerType = "";
	@Element(required=false)
	public String InstallerArguments = "";
	@Element(required=false)
	public String SKU = "";
	/**
	 * The underscores are part of the element name this field binds to.
	 */
	@Element(required=false)
	public String VID_PID_List = "";
	@Element(required=false)
	public String PackageVersion = "";
	@Element(required=false)
	public String ReleaseNotes = "";
	@Element(required=false)
	public String LocalizedReleaseNotes = "";
	@Element(required=false)
	public String Description = "";
	@Element(required=false)
	public String LocalizedDescription = "";
	@Element(required=false)
	public String CompressedType = "";
	@Element(required=false)
	public String CompressedLaunchApp = "";
	@Element(required=false)
	public String CompressedExtractPath = "";
	@Element(required=false)
	public String CompressedLaunchAppArguments = "";
	@Element(required=false)
	public String InstallationPriority = "";
	@Element(required=false)
	public String InstallerRebootExitCode = "";
	@Element(required=false)
	public String InstallationFlag = "";
	@Element(required=false)
	public String ModuleReleaseState = "";

	/**
	 * Prints every field, so the text grows with each module and is repeated for each entry when
	 * Product prints its ModuleList.
	 */
	@Override
	public String toString() {
		return "Module [DownloadURL=" + DownloadURL + ", Name=" + Name
				+ ", Version=" + Version + ", AdminPrivilegeRequired="
				+ AdminPrivilegeRequired + ", RebootRequired=" + RebootRequired
				+ ", PostProcessRequired=" + PostProcessRequired
				+ ", FileName=" + FileName + ", OriginalFileName="
				+ OriginalFileName + ", FileSize=" + FileSize + ", Checksum="
				+ Checksum + ", ModuleID=" + ModuleID + ", VersionValue="
				+ VersionValue + ", ModuleType=" + ModuleType
				+ ", ModuleCategory=" + ModuleCategory + ", DeploymentAgent="
				+ DeploymentAgent + ", OSName=" + OSName + ", Locale=" + Locale
				+ ", ChecksumAlgorithm=" + ChecksumAlgorithm + ", DisplayName="
				+ DisplayName + ", HideUpdateManager=" + HideUpdateManager
				+ ", InstallerType=" + InstallerType + ", InstallerArguments="
				+ InstallerArguments + ", SKU=" + SKU + ", VID_PID_List="
				+ VID_PID_List + ", PackageVersion=" + PackageVersion
				+ ", ReleaseNotes=" + ReleaseNotes + ", LocalizedReleaseNotes="
				+ LocalizedReleaseNotes + ", Description=" + Description
				+ ", LocalizedDescription=" + LocalizedDescription
				+ ", CompressedType=" + CompressedType
				+ ", CompressedLaunchApp=" + CompressedLaunchApp
				+ ", CompressedExtractPath=" + CompressedExtractPath
				+ ", CompressedLaunchAppArguments="
				+ CompressedLaunchAppArguments + ", InstallationPriority="
				+ InstallationPriority + ", InstallerRebootExitCode="
				+ InstallerRebootExitCode + ", InstallationFlag="
				+ InstallationFlag + ", ModuleReleaseState="
				+ ModuleReleaseState + "]";
	}
}
