/*
 * Loads the content records of one package version and either forwards to the detail page or, when
 * actionField is actionExport, writes them as a tab-separated text download. The history records
 * and the storage status are both fetched with the package ID and version from the request.
 * Private helpers turn each record's name, size, encryption flag, CRC and MD5 into column text.
 * Any exception is logged and routed to the internalError forward.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.PackageHistoryTrackingImportDetails;

import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistory;
import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryTrackingImportValues;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Gathers Package Tracking info and display same to the client. It is used to display Import info
 */
public class PackageHistoryTrackingImportDetailsAction extends CatcherAction {
	private static final Logger log = Logger.getLogger(PackageHistoryTrackingImportDetailsAction.class);

	private String getContentNameString(String name) {
		return name;
	}

	private String getContentSizeString(long contentSize) {
		// Plain decimal text, e.g. 2048 becomes "2048".
		return new Long(contentSize).toString();
	}

	private String getContentEncryptionStatusString(boolean encryptionStatus) {
		String result = encryptionStatus ? "Encrypted" : "Unencrypted";

		return result;
	}

	/**
	 * The CRC prints as a signed decimal long, not in hex, so 255 prints as "255".
	 */
	private String getContentCRCString(long contentCRC) {
		return new Long(contentCRC).toString();
	}

	private String getContentMD5String(String contentMD5) {
		// The MD5 is passed through as is, so a null MD5 prints as "null" in the concatenated row.
		return contentMD5;
	}

    private String getDefaultMessage() {
        return "This package contains no content information";
    }
    
    public ActionForward execute(
	ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response)
		throws IOException, ServletException {

		try {
			PackageHistoryTrackingImportDetailsForm ptiForm = (PackageHistoryTrackingImportDetailsForm) form;
            final String action = ptiForm.getActionField();
			sessionInfo(request);

			PackageHistory packageHistory = PackageHistory.getInstance();

			// This is the same history lookup the other detail actions use, here with 1 as the
			// last argument and no action ID.
			Collection packageHistoryTrackingImportValuesColl =
				packageHistory.getPackageHistoryTrackingDetails(ptiForm.getPackageID(), ptiForm.getPackageVersion(), null, 1);
			ptiForm.setPackageHistoryTrackingImportDetailValues(packageHistoryTrackingImportValuesColl);
			StorageStatus storageStatus = StorageStatus.getInstance();
			StorageStatusValues storageStatusValues  =
				storageStatus.getStorageStatus(ptiForm.getPackageID(), ptiForm.getPackageVersion());
			ptiForm.setPackageName(storageStatusValues.getPackageName());
            // The form's version is replaced only after both lookups, which have already used the
            // version from the request.
            ptiForm.setPackageVersion(storageStatusValues.getPackageVersion());
            
	        // Anything other than actionExport, including an empty or missing actionField, takes
	        // the forward path.
	        if("actionExport".equals(action)){
                final PrintWriter pw = response.getWriter(); 
                response.setContentType("application/octet-encoded");   

                pw.println("Content Detail Information for " + storageStatusValues.getPackageName());
                pw.println();
                
                // Five columns; each row below writes its five values in this order, separated by
                // tabs.
                pw.println("Content Name\tContent Size\tEncryption\tCRC Value\t MD5 Value");
                for (Iterator pkgIterator = packageHistoryTrackingImportValuesColl.iterator(); pkgIterator.hasNext();) 
                {
                    final PackageHistoryTrackingImportValues pkgValues = (PackageHistoryTrackingImportValues) pkgIterator.next();                   
                    
                    final String nameString = getContentNameString(pkgValues.getContentName());
                    final String sizeString = getContentSizeString(pkgValues.getContentSize());
                    final String encStatusString = getContentEncryptionStatusString(pkgValues.isContentEncryptionStatus());
                    final String crcString = getContentCRCString(pkgValues.getContentCRC());
                    final String md5String = getContentMD5String(pkgValues.getContentMD5());
                    
                    pw.println(nameString + "\t" +
                               sizeString + "\t" +
                               encStatusString + "\t" +
                               crcString + "\t" +
                               md5String);
            
                }
                
                // An empty result still yields the title and header lines, followed by the
                // no-content message.
                if(packageHistoryTrackingImportValuesColl.size() == 0) {
                    pw.println(getDefaultMessage());
                }
                
                pw.close();
                // A null forward is returned because the response has been written here, so Struts
                // renders no page.
                return null; 
			}else{
                return mapping.findForward("success");
            }
		} catch (Exception e) {
			// The exception is logged with no message of its own.
			log.error(null, e);
			return mapping.findForward("internalError");
		}
	}
}
