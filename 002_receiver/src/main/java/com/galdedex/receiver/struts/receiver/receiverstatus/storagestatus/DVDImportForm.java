/*
 * Holds the state of a DVD import page and checks the packages ticked on it before the action
 * runs. When packageType is "vod", validate reads the "checkbox" request values and requires every
 * selected path to resolve inside rootDVDPath. It accepts plain files only with a ".tar" suffix
 * and hands directories to validateDirectory for a content check. rootDVDPath must be set before
 * validate runs, since an empty root rejects every selection. reset clears the bundle flag and
 * bundled name but keeps any selection list already present.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.ImportSelectionValues;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails;
import com.galdedex.receiver.util.PConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class DVDImportForm extends ActionForm {

    /**
     * The getter returns a fresh empty list while this is null, so callers can iterate without a
     * null check, but changes made to that list are not kept.
     */
    private Collection<PackageFileDetails> packageFileList = null;

    private Collection<ImportSelectionValues> selectionList = null;

    private final static Category log = Category.getInstance(StorageStatusAction.class
            .getName());

    private String currentPath = "";

    private String rootDVDPath = "";

    /**
     * Defaults to "vod"; any other value makes validate skip every path check and pass.
     */
    private String packageType = "vod";

    private boolean isBundleCheck = false;

    private String actionField = "";

    private String bundledPackageName = "";

    public DVDImportForm() {
    }

    public String getBundledPackageName() {
        return bundledPackageName;
    }

    public void setBundledPackageName(String bundledPackageName) {
        this.bundledPackageName = bundledPackageName;
    }

    public Collection<PackageFileDetails> getPackageFileList() {
        if (packageFileList == null) {
            return new ArrayList<PackageFileDetails>();
        } else {
            return packageFileList;
        }
    }

    public void setPackageFileList(Collection<PackageFileDetails> packageFileListTmp) {
        packageFileList = packageFileListTmp;
    }

    public Collection<ImportSelectionValues> getSelectionList() {
        if (selectionList == null) {
            return new ArrayList<ImportSelectionValues>();
        } else {
            return selectionList;
        }

    }

    public void setSelectionList(Collection<ImportSelectionValues> selectionListTmp) {
        selectionList = selectionListTmp;
    }

    /**
     * After reset, selectionList is never null; an existing list is kept as it is rather than
     * replaced.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        if (selectionList == null) {
            selectionList = new ArrayList<ImportSelectionValues>();
        } else {
            selectionList = getSelectionList();
        }
        this.setBundleCheck(false);
        this.setBundledPackageName("");
    }

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        boolean isValidSelection = true;
        File tmpFile = null;
        // Only the VOD type is validated; for other types errors stays empty and the method
        // returns null.
        if (this.getPackageType().equals("vod")) {
            log.debug("DEBUG STEP: Validate VOD Type");
            Collection<String> selectedPackages = PConstants.getStringParams(request, "checkbox");
            Iterator<String> pkgIterator = null;
            String pkgPath = null;
            if (selectedPackages.size() > 0) {
                pkgIterator = selectedPackages.iterator();
                while (pkgIterator.hasNext()) {
                    pkgPath = pkgIterator.next();
                    log.debug("Selected Packages Path: " + pkgPath);
                    // check if selected package is directory, if yes validate
                    // directory
                    tmpFile = new File(pkgPath);
                    // The containment test runs before the directory test, so a path outside the
                    // root fails even if it names a well-formed package directory, and the loop
                    // stops at the first such path.
                    if (!isInsideRootDVDPath(tmpFile)) {
                        log.debug("Selection outside of root path: " + pkgPath);
                        isValidSelection = false;
                        break;
                    }
                    if (tmpFile.isDirectory()) {
                        log.debug("Found a directory: " + pkgPath);
                        isValidSelection = validateDirectory(tmpFile);
                        if (!isValidSelection) {
                            break;
                        }
                    } else {
                        log.debug("Found a file: " + pkgPath);
                        // A bad file adds an error but the loop goes on, so several bad files can
                        // each add a "selection" error, unlike the directory case, which breaks at
                        // the first failure.
                        if (!pkgPath.endsWith(".tar")) {
                            errors.add("selection", new ActionError("error.fileselection.invalid"));
                        }
                    }
                }
            }
        }

        if (!isValidSelection) {
            errors.add("selection", new ActionError("error.fileselection.invalid"));
        }

        // Struts treats a null result as no errors, so the request goes on to the action.
        if (errors.isEmpty())
            return null;
        else
            return errors;
    }

    private void validateFile(File file) {

    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test, and any I/O
     * failure counts as outside the root.
     */
    private boolean isInsideRootDVDPath(File file) {
        if (rootDVDPath == null || rootDVDPath.length() == 0) {
            return false;
        }
        try {
            String root = new File(rootDVDPath).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator keeps a sibling such as "/dvd2/x" from matching root "/dvd";
            // the root itself still matches through the equals test.
            String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
            return path.equals(root) || path.startsWith(rootPrefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Will validate a given directory. Checks if the dir has tar files, if the
     * dir has proper number of xml files. We also check for the special case
     * of a directory holding an ADI.XML file.
     */
    private boolean validateDirectory(File tmpFile) {
        log.debug("validateDirectory::tmpFile-> " + tmpFile);
        boolean isValid = true;
        String[] flist = tmpFile.list(); // get list of all files in dir
        // list() gives null when the path is not a directory or cannot be read, and that counts as
        // an invalid selection.
        if (flist == null) {
            return false;
        }
        Arrays.sort(flist);
        int fileCount = 0;
        int tarCount = 0;
        boolean isADI = false;
        for (int i = 0; i < flist.length; i++) {
            File f = null;
            f = new File(tmpFile.getAbsolutePath() + File.separator + flist[i]);
            String absPath = tmpFile.getAbsolutePath() + File.separator + flist[i];
            log.debug("Absolute Path: " + absPath);

            // Together with the next test, every subdirectory and every entry whose name starts
            // with "." is ignored, so only visible plain files are counted.
            if (f.isDirectory() && !f.getName().startsWith(".")) {
                continue;
            }
            if (f.getName().startsWith(".")) {
                continue;
            }
            // Names ending in ".tar" count as archives; ADI.XML is matched in any letter case and
            // counts both as an ordinary file and as the ADI marker.
            if (f.getName().endsWith(".tar")) {
                log.debug("incrementing tar count: " + f.getName());
                tarCount++;
            } else if (f.getName().equalsIgnoreCase("ADI.XML")) {
                isADI = true;
                fileCount++;
                log.debug("incrementing ADI file count: " + f.getName());
            } else {
                fileCount++;
                log.debug("incrementing file count: " + f.getName());
            }

        }
        // A directory may hold archives or loose files but not both; for example, a.tar plus
        // meta.xml gives tarCount 1 and fileCount 1 and fails.
        if ((tarCount >= 1) && (fileCount >= 1)) {
            log.debug("not a valid selection");
            isValid = false;
        }

        // missing xml file
        if ((tarCount == 0) && !isADI && (fileCount > 1)) {
            log.debug("Missing XML file");
            isValid = false;
        }

        // A lone ADI.XML fails, while ADI.XML plus movie.mpg (fileCount 2, isADI true) passes. A
        // single non-ADI file, only archives, or an empty directory (all counts zero) passes all
        // three tests.
        if ((tarCount == 0) && isADI && (fileCount == 1)) {
            log.debug("Just a XML file");
            isValid = false;
        }

        return isValid;
    }

    public void setCurrentPath(String tmpPath) {
        currentPath = tmpPath;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setRootDVDPath(String tmpPath) {
        rootDVDPath = tmpPath;
    }

    public String getRootDVDPath() {
        return rootDVDPath;
    }

    public void setPackageType(String tmpType) {
        packageType = tmpType;
    }

    public String getPackageType() {
        return packageType;
    }

    public boolean isBundleCheck() {
        return isBundleCheck;
    }

    public void setBundleCheck(boolean isBundleCheck) {
        this.isBundleCheck = isBundleCheck;
    }

    public String getActionField() {
        return actionField;
    }

    public void setActionField(String actionUpdate) {
        actionField = actionUpdate;
    }
}
