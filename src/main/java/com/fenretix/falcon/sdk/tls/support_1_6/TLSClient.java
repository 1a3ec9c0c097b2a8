/*
 * Configures a Bouncy Castle TLS client for one host. It adds a server_name (SNI) extension built
 * from that host, and it gives the protocol one shared authentication object, from which the peer
 * certificates can be read once the handshake is done. It also turns cipher suite codes into their
 * constant names, using a table that is filled once, by reflection over the CipherSuite constants,
 * when the class loads.
 */
package com.fenretix.falcon.sdk.tls.support_1_6;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.bouncycastle.crypto.tls.CipherSuite;
import org.bouncycastle.crypto.tls.DefaultTlsClient;
import org.bouncycastle.crypto.tls.ExtensionType;
import org.bouncycastle.crypto.tls.NameType;
import org.bouncycastle.crypto.tls.TlsAuthentication;

public class TLSClient extends DefaultTlsClient {

    private final String host;

    private final Socket socket;

    /**
     * getAuthentication returns this object, so the certificates the server presents are held here
     * and getPeerCertificates reads them back.
     */
    private final TLSAuthentication tlsAuthentication = new TLSAuthentication();

    /**
     * Maps each cipher suite code to the name of its CipherSuite field for the String getters
     * below; a code not in the table maps to null, so the arrays and names they return can hold
     * null.
     */
    private static final Map<Integer, String> CIPHER_SUITES_MAP = new HashMap<Integer, String>();

    static {
        Field[] fields = CipherSuite.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                CIPHER_SUITES_MAP.put(field.getInt(null), field.getName());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public TLSClient(String host, Socket socket) {
        super();
        this.host = host;
        this.socket = socket;
    }

    public String getHost() {
        return host;
    }

    public Certificate[] getPeerCertificates() {
        return tlsAuthentication.getPeerCerts();
    }

    public String[] getCipherSuitesString() {
        int[] cipherSuites = this.getCipherSuites();
        List<String> list = new ArrayList<String>(cipherSuites.length);
        for (int i : cipherSuites) {
            list.add(CIPHER_SUITES_MAP.get(i));
        }
        return list.toArray(new String[0]);
    }

    public int getSelectedCipherSuite() {
        return this.selectedCipherSuite;
    }

    public String getSelectedCipherSuiteStr() {
        return CIPHER_SUITES_MAP.get(this.getSelectedCipherSuite());
    }

    @Override // 添加server_name(SNI)扩展，类型0为host_name
    public Hashtable<Integer, byte[]> getClientExtensions() throws IOException {
        Hashtable<Integer, byte[]> clientExtensions = super.getClientExtensions();
        if (clientExtensions == null) {
            clientExtensions = new Hashtable<Integer, byte[]>();
        }

        // Builds the extension body as a server name list: a two-byte list length, one type byte,
        // a two-byte name length, then the name. For host a.com (5 bytes) that is list length 8,
        // the type, length 5 and the 5 bytes, 10 bytes in all. The put below replaces any
        // server_name entry the parent supplied.
        byte[] host_name = this.host.getBytes("utf-8");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeShort(host_name.length + 3);
        dos.writeByte(NameType.host_name);
        dos.writeShort(host_name.length);
        dos.write(host_name);
        dos.close();
        clientExtensions.put(ExtensionType.server_name, baos.toByteArray());
        return clientExtensions;
    }

    @Override
    public TlsAuthentication getAuthentication() throws IOException {
        return this.tlsAuthentication;
    }
}
