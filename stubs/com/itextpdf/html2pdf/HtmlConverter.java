/*
 * Stand-in for the one call that shop.func.HtmlPdfConverter makes on iText's pdfHTML library, which this
 * project may not use (licence). It is not iText: it hands the HTML on to openhtmltopdf (with jsoup
 * parsing the HTML leniently into a W3C document) and writes the PDF to the given stream, then closes it.
 */
package com.itextpdf.html2pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

public final class HtmlConverter {

    private HtmlConverter() {
    }

    /**
     * Renders the HTML text as a PDF document into the stream, and closes the stream.
     */
    public static void convertToPdf(String html, OutputStream pdfStream) {
        try (OutputStream out = pdfStream) {
            org.w3c.dom.Document document = new W3CDom().fromJsoup(Jsoup.parse(html == null ? "" : html));
            PdfRendererBuilder builder = new PdfRendererBuilder();
            builder.useFastMode();
            builder.withW3cDocument(document, null);
            builder.toStream(out);
            builder.run();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
