<?xml version="1.0" encoding="UTF-8"?>
<!--
  Table export to HTML (shop.ExportDialog, then shop.func.HtmlPdfConverter makes the PDF).
  The export document is read by position, whatever its element names:
  root: 1 date, 2 report name, 3 subtitle, 4 author, 5 column captions, 6 rows (each row: its cells).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/*">
    <html>
      <head>
        <title><xsl:value-of select="*[2]"/></title>
        <style>
          @page { size: A4 landscape; margin: 1cm; }
          body { font-family: sans-serif; font-size: 9pt; }
          h1 { font-size: 14pt; margin: 0; }
          h2 { font-size: 11pt; margin: 2pt 0; font-weight: normal; }
          p { margin: 2pt 0 8pt 0; color: #555555; }
          table { border-collapse: collapse; width: 100%; }
          th, td { border: 0.5pt solid #999999; padding: 2pt 4pt; text-align: left; vertical-align: top; }
          th { background-color: #e6e6e6; }
          tr:nth-child(even) td { background-color: #f5f5f5; }
        </style>
      </head>
      <body>
        <h1><xsl:value-of select="*[2]"/></h1>
        <xsl:if test="normalize-space(*[3]) != ''">
          <h2><xsl:value-of select="*[3]"/></h2>
        </xsl:if>
        <p><xsl:value-of select="*[4]"/><xsl:text> </xsl:text><xsl:value-of select="*[1]"/></p>
        <table>
          <thead>
            <tr>
              <xsl:for-each select="*[5]/*">
                <th><xsl:value-of select="."/></th>
              </xsl:for-each>
            </tr>
          </thead>
          <tbody>
            <xsl:for-each select="*[6]/*">
              <tr>
                <xsl:for-each select="*">
                  <td><xsl:copy-of select="@*"/><xsl:value-of select="."/></td>
                </xsl:for-each>
              </tr>
            </xsl:for-each>
          </tbody>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
