/*
 * The constructor opens the connection and its body stream at once, so parts are written out as
 * they are added. Call addFormField and addFilePart any number of times and in any order, then
 * call finish once. Text goes through writer and file bytes go straight to outputStream, and each
 * is flushed before the other writes so the bytes stay in order.
 */
package my.altetia.altetia.utils;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST over HttpURLConnection: text fields and files, then finish() sends
 * the request and returns the reply body with its status.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is built from the current time in milliseconds; it must not occur inside
        // any part.
        boundary = "===" + System.currentTimeMillis() + "===";
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the body stream connects, so no request property can be set after the
        // constructor.
        outputStream = connection.getOutputStream();
        // Auto-flush acts only on println, printf and format, hence the explicit flush calls after
        // append.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        // A blank line ends the part headers; the value and a CRLF follow.
        writer.append(LINE_FEED).append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String type = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // The headers must leave the writer's buffer before the raw file bytes go to outputStream,
        // or they would land after those bytes.
        writer.flush();
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        outputStream.flush();
        // A CRLF after the file bytes, before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Closes the body and reads the reply; an error status gives its error body, or null.
     */
    public Pair<String, Integer> finish() throws IOException {
        // The closing boundary ends with two dashes; closing the writer also closes outputStream.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
        InputStream in = null;
        try {
            // Blocks until the reply arrives; a status below 400 is read from the input stream,
            // and any other from the error stream, which may be null.
            int status = connection.getResponseCode();
            in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            String body = null;
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                body = out.toString(charset);
            }
            return new Pair<>(body, status);
        } finally {
            try {
                if (in != null) in.close();
            } finally {
                // The nested finally disconnects even when closing the stream throws.
                connection.disconnect();
            }
        }
    }
}
