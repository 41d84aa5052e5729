<?xml version="1.0" encoding="UTF-8"?>
<!--
  Alert or health report as plain text (unnamed.ShopReporter keeps it when the report is not sent as
  HTML). Read by shape like report.xsl: the section of the check first (its leaves, then one line per
  element with children), then the leaf elements of the root.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:variable name="nl" select="'&#10;'"/>

  <xsl:template match="/*">
    <xsl:for-each select="*[*]">
      <xsl:for-each select="@*">
        <xsl:value-of select="concat(name(), ': ', ., $nl)"/>
      </xsl:for-each>
      <xsl:for-each select="*[not(*)]">
        <xsl:value-of select="concat(name(), ': ', ., $nl)"/>
      </xsl:for-each>
      <xsl:for-each select="*[*]">
        <xsl:for-each select="*">
          <xsl:if test="position() &gt; 1"><xsl:text> | </xsl:text></xsl:if>
          <xsl:value-of select="."/>
        </xsl:for-each>
        <xsl:value-of select="$nl"/>
      </xsl:for-each>
      <xsl:value-of select="$nl"/>
    </xsl:for-each>
    <xsl:for-each select="*[not(*)]">
      <xsl:value-of select="concat(name(), ': ', ., $nl)"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
