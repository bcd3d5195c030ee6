<?xml version="1.0" encoding="UTF-8"?>
<!-- Multi-receiver detail: the packages of every managed receiver (or of selectedCatcher) from
     MCManager.getPackageStatus() (<result><catcher ip-address=".."><display-name/>...<packages>
     <package><Id/><pkgVersion/><name/><status/><size/><product/><encrypted/><received/><metaversion/>
     </package>*</packages></catcher>*</result>), packagesPerPage rows a page. Export and Delete post
     selectedPackages "ip~name|version^..."; Metadata and Content post one package to DetailAction. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" omit-xml-declaration="yes" encoding="UTF-8"/>
  <xsl:param name="currentPage" select="1"/>
  <xsl:param name="packagesPerPage" select="10"/>
  <xsl:param name="selectedCatcher" select="''"/>
  <xsl:variable name="first" select="($currentPage - 1) * $packagesPerPage"/>
  <xsl:variable name="packages" select="result/catcher[$selectedCatcher = '' or @ip-address = $selectedCatcher]/packages/package"/>

  <xsl:template match="/">
    <form id="sel" method="post" action="mcdetail.do"
          onsubmit="var s=[];var c=document.getElementsByName('pkg');for(var i=0;i&lt;c.length;i++)if(c[i].checked)s.push(c[i].value);this.selectedPackages.value=s.join('^');">
      <input type="hidden" name="selectedPackages" value=""/>
      <input type="hidden" name="selectedCatcher" value="{$selectedCatcher}"/>
      <input type="submit" name="optionSelected" value="Export"/>
      <xsl:text> </xsl:text>
      <input type="submit" name="optionSelected" value="Delete"/>
    </form>
    <table class="mcdetail" border="1" cellpadding="3">
      <tr><th></th><th>Receiver</th><th>Package</th><th>Version</th><th>Status</th><th>Size</th><th>Product</th>
          <th>Received</th><th>Encrypted</th><th>Metadata version</th><th></th><th></th></tr>
      <xsl:for-each select="$packages[position() &gt; $first and position() &lt;= $first + $packagesPerPage]">
        <xsl:variable name="ip" select="../../@ip-address"/>
        <tr>
          <td><input type="checkbox" name="pkg" form="sel" value="{$ip}~{name}|{pkgVersion}"/></td>
          <td><xsl:value-of select="../../display-name"/> (<xsl:value-of select="$ip"/>)</td>
          <td><xsl:value-of select="name"/></td>
          <td><xsl:value-of select="pkgVersion"/></td>
          <td><xsl:value-of select="status"/></td>
          <td><xsl:value-of select="size"/></td>
          <td><xsl:value-of select="product"/></td>
          <td><xsl:value-of select="received"/></td>
          <td><xsl:value-of select="encrypted"/></td>
          <td><xsl:value-of select="metaversion"/></td>
          <td><form method="post" action="mcdetail.do">
            <input type="hidden" name="optionSelected" value="Meta"/>
            <input type="hidden" name="catcherVersion" value="Classic"/>
            <input type="hidden" name="package" value="{$ip}~{name}"/>
            <input type="hidden" name="status" value="{status}"/>
            <input type="submit" value="Metadata"/></form></td>
          <td><form method="post" action="mcdetail.do">
            <input type="hidden" name="optionSelected" value="List"/>
            <input type="hidden" name="Id" value="{Id}"/>
            <input type="hidden" name="pkgVersion" value="{pkgVersion}"/>
            <input type="hidden" name="package" value="{$ip}~{name}"/>
            <input type="hidden" name="status" value="{status}"/>
            <input type="submit" value="Content"/></form></td>
        </tr>
      </xsl:for-each>
    </table>
    <xsl:if test="$currentPage &gt; 1"><a href="mcdetail.do?currentPage={$currentPage - 1}&amp;selectedCatcher={$selectedCatcher}">Previous</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="$first + $packagesPerPage &lt; count($packages)"><a href="mcdetail.do?currentPage={$currentPage + 1}&amp;selectedCatcher={$selectedCatcher}">Next</a></xsl:if>
  </xsl:template>
</xsl:stylesheet>
