<?xml version="1.0" encoding="UTF-8"?>
<!--
  Alert or health report as an HTML mail (unnamed.ShopReporter, through shop.func.MyShop.transform).
  The report document is read by its shape, whatever its element names:
  root: leaf elements (the installation, the time, the server), then one section element of the check
  (its leaf elements: the message and the values; its elements with children: one table row each).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/*">
    <html>
      <head>
        <style>
          body { font-family: sans-serif; font-size: 10pt; }
          h1 { font-size: 13pt; }
          h2 { font-size: 11pt; margin: 12pt 0 4pt 0; }
          table { border-collapse: collapse; margin-bottom: 8pt; }
          th, td { border: 1px solid #999999; padding: 2pt 6pt; text-align: left; vertical-align: top; }
          th { background-color: #e6e6e6; }
        </style>
      </head>
      <body>
        <xsl:for-each select="*[*]/*[not(*)][1]">
          <h1><xsl:value-of select="."/></h1>
        </xsl:for-each>
        <xsl:apply-templates select="*[*]"/>
        <h2>Report</h2>
        <table>
          <xsl:for-each select="*[not(*)]">
            <tr>
              <th><xsl:value-of select="name()"/></th>
              <td><xsl:value-of select="."/></td>
            </tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>

  <!-- the section of the check -->
  <xsl:template match="*">
    <h2><xsl:value-of select="name()"/></h2>
    <table>
      <xsl:for-each select="@*">
        <tr>
          <th><xsl:value-of select="name()"/></th>
          <td><xsl:value-of select="."/></td>
        </tr>
      </xsl:for-each>
      <xsl:for-each select="*[not(*)][position() &gt; 1]">
        <tr>
          <th><xsl:value-of select="name()"/></th>
          <td><xsl:value-of select="."/></td>
        </tr>
      </xsl:for-each>
    </table>
    <xsl:if test="*[*]">
      <table>
        <tr>
          <xsl:for-each select="*[*][1]/*">
            <th><xsl:value-of select="name()"/></th>
          </xsl:for-each>
        </tr>
        <xsl:for-each select="*[*]">
          <tr>
            <xsl:for-each select="*">
              <td><xsl:value-of select="."/></td>
            </xsl:for-each>
          </tr>
        </xsl:for-each>
      </table>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
