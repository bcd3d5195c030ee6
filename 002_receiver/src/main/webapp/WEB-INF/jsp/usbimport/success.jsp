<%-- usbimport.do "success" (and its input): the USB device folder (usbimportForm, session scope), shown by common/deviceimport.jspf. --%>
<% com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.USBImportForm f =
     (com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.USBImportForm) session.getAttribute("usbimportForm");
   String device = "USB", action = "usbimport.do", root = f.getRootUSBPath(), cur = f.getCurrentPath(), type = f.getPackageType();
   java.util.Collection<PackageFileDetails> files = f.getPackageFileList();
   java.util.Collection<ImportSelectionValues> selection = f.getSelectionList();
   boolean bundle = f.isBundleCheck(); String bundleName = f.getBundledPackageName(); %>
<%@ include file="/WEB-INF/jsp/common/deviceimport.jspf" %>
