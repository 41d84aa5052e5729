/*
 * Renders an HTML string into a PDF file at the given path with iText's HtmlConverter; an
 * unopenable output path surfaces as ServiceException.
 */
package shop.func;

import com.itextpdf.html2pdf.HtmlConverter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import unnamed.ServiceException;

public class HtmlPdfConverter {
	public void convertHtmlToPdf(String htmlContent, String outputPdfPath) {

		try {

			HtmlConverter.convertToPdf(htmlContent, new FileOutputStream(outputPdfPath));

		} catch (FileNotFoundException e) {
			// Only the message text is passed on, so callers see the path problem but not the
			// original exception.
			throw new ServiceException(e.getMessage());
		}
	}
}
