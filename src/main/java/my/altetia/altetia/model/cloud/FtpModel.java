/*
 * Holds FTP connection details as four public strings; the port is kept as text, not a number.
 */
package my.altetia.altetia.model.cloud;

public class FtpModel {
    public String password;
    public String port;
    public String server;
    public String username;
}
