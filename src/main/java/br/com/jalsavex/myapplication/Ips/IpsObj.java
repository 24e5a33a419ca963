/*
 * Holds one row of the ips table as two strings, the primary and secondary IP, which Ips fills
 * when reading and reads back when writing.
 */
package br.com.jalsavex.myapplication.Ips;

public class IpsObj {
    private String IpPrimario;
    private String IpSecundario;
    public String getIpPrimario() {
        return IpPrimario;
    }
    public void setIpPrimario(final String ipPrimario) {
        IpPrimario = ipPrimario;
    }
    public String getIpSecundario() {
        return IpSecundario;
    }
    public void setIpSecundario(final String ipSecundario) {
        IpSecundario = ipSecundario;
    }
}
