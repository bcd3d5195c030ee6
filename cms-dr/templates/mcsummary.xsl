<?xml version="1.0" encoding="UTF-8"?>
<!-- Multi-receiver summary: one row per managed receiver from MCManager.getCatcherStatus()
     (<result><catcher ip-address=".."><display-name/><capacity><available/><total/></capacity>
     <status><import/><export/><summary/></status></catcher>*</result>), catchersPerPage rows a page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" omit-xml-declaration="yes" encoding="UTF-8"/>
  <xsl:param name="currentPage" select="1"/>
  <xsl:param name="catchersPerPage" select="10"/>
  <xsl:variable name="first" select="($currentPage - 1) * $catchersPerPage"/>
  <xsl:variable name="count" select="count(/result/catcher)"/>

  <xsl:template match="/">
    <table class="mcsummary" border="1" cellpadding="3">
      <tr><th>Receiver</th><th>IP address</th><th>Available (MB)</th><th>Total (MB)</th>
          <th>Import</th><th>Export</th><th>Status</th></tr>
      <xsl:for-each select="result/catcher[position() &gt; $first and position() &lt;= $first + $catchersPerPage]">
        <tr>
          <td><a href="mcdetail.do?selectedCatcher={@ip-address}"><xsl:value-of select="display-name"/></a></td>
          <td><xsl:value-of select="@ip-address"/></td>
          <td><xsl:value-of select="format-number(capacity/available div 1048576, '0')"/></td>
          <td><xsl:value-of select="format-number(capacity/total div 1048576, '0')"/></td>
          <td><xsl:value-of select="status/import"/></td>
          <td><xsl:value-of select="status/export"/></td>
          <td><xsl:value-of select="status/summary"/></td>
        </tr>
      </xsl:for-each>
    </table>
    <xsl:if test="$currentPage &gt; 1"><a href="mcsummary.do?currentPage={$currentPage - 1}">Previous</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="$first + $catchersPerPage &lt; $count"><a href="mcsummary.do?currentPage={$currentPage + 1}">Next</a></xsl:if>
  </xsl:template>
</xsl:stylesheet>
