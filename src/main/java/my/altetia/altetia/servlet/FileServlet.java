/*
 * doHead and doGet both go through serve and differ only in whether bytes follow the headers.
 * serve checks the file, works out an inclusive byte span from the Range header, and sets the
 * status and headers. It then copies that span in 64 KiB chunks.
 */
package my.altetia.altetia.servlet;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the one file the app chose, whatever path the TV asks for, with its content type and
 * length. A "Range: bytes=a-b" request gets that part (206), so the TV can seek in a video.
 */
public class FileServlet extends HttpServlet {

    /**
     * Only a single range matches; a list such as bytes=0-9,20-29, or any other unit, gets the
     * full file with 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final String path;

    public FileServlet(String path) {
        this.path = path;
    }

    @Override
    protected void doHead(HttpServletRequest request, HttpServletResponse response) throws IOException {
        serve(request, response, false);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        serve(request, response, true);
    }

    private void serve(HttpServletRequest request, HttpServletResponse response, boolean withBody) throws IOException {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        long length = file.length();
        // Bounds are inclusive; an empty file gives end -1, and so a Content-Length of 0.
        long start = 0, end = length - 1;
        String range = request.getHeader("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        // bytes=- with neither number counts as no range.
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                // Suffix form: bytes=-500 on a 2000-byte file gives 1500-1999, and a suffix longer
                // than the file starts at 0.
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                // An end past the file is clipped: bytes=100-9999 on 2000 bytes gives 100-1999.
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            }
            // A start at or past the length, e.g. bytes=2000- on 2000 bytes, cannot be served.
            if (start > end) {
                response.setHeader("Content-Range", "bytes */" + length);
                response.sendError(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                return;
            }
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            response.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        } else {
            response.setStatus(HttpServletResponse.SC_OK);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        response.setContentType(type != null ? type : "application/octet-stream");
        response.setHeader("Accept-Ranges", "bytes");
        // Sent for HEAD too, so the client learns the size without the body.
        response.setHeader("Content-Length", String.valueOf(end - start + 1));
        if (!withBody) return;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            OutputStream out = response.getOutputStream();
            byte[] buffer = new byte[64 * 1024];
            // Counts down the span so a ranged read stops at end; a read of -1 ends the loop early
            // if the file is shorter than expected.
            long left = end - start + 1;
            int read;
            while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }
}
