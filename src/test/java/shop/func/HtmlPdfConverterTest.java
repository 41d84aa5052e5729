/*
 * Tests that HtmlPdfConverter reports a PDF it cannot write as a ServiceException.
 */
package shop.func;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ServiceException;

class HtmlPdfConverterTest {

	@TempDir
	File folder;

	@Test
	void aPdfThatCannotBeWrittenIsAnError() {
		// The "missing" subfolder is never created inside the fresh temporary folder, so the PDF
		// cannot be written to this path.
		final String path = new File(folder, "missing/report.pdf").getPath();
		assertThrows(ServiceException.class, () -> new HtmlPdfConverter().convertHtmlToPdf("<p>report</p>", path));
	}
}
