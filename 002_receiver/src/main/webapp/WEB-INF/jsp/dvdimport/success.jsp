<%-- dvdimport.do "success" (and its input): the DVD device folder (dvdimportForm, session scope), shown by common/deviceimport.jspf. --%>
<% com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.DVDImportForm f =
     (com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.DVDImportForm) session.getAttribute("dvdimportForm");
   String device = "DVD", action = "dvdimport.do", root = f.getRootDVDPath(), cur = f.getCurrentPath(), type = f.getPackageType();
   java.util.Collection<PackageFileDetails> files = f.getPackageFileList();
   java.util.Collection<ImportSelectionValues> selection = f.getSelectionList();
   boolean bundle = f.isBundleCheck(); String bundleName = f.getBundledPackageName(); %>
<%@ include file="/WEB-INF/jsp/common/deviceimport.jspf" %>
