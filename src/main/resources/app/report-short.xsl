<?xml version="1.0" encoding="UTF-8"?>
<!--
  Alert or health report as a short HTML mail (unnamed.ShopReporter): only the section of the check,
  without the details of the installation. Read by shape like report.xsl: the section is the element
  of the root that has children; its first leaf is the message, its elements with children are rows.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/*">
    <html>
      <body style="font-family: sans-serif; font-size: 10pt;">
        <xsl:for-each select="*[*]">
          <xsl:for-each select="*[not(*)][1]">
            <p><b><xsl:value-of select="."/></b></p>
          </xsl:for-each>
          <xsl:for-each select="*[*]">
            <p>
              <xsl:for-each select="*">
                <xsl:if test="position() &gt; 1"><xsl:text> | </xsl:text></xsl:if>
                <xsl:value-of select="."/>
              </xsl:for-each>
            </p>
          </xsl:for-each>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
