/*
 * Creates the UDP link first and starts the TCP link only when the UDP receiving port could be
 * bound.
 */
package jalsanor.hamastars.magicvr.Network.Client;

public class Client {
    /*
     * TCP連線，負責重要傳遞
     * */
    public TCPClient tcpClient = null;
    /*
     * UDP連線，負責連線資訊傳遞
     * */
    public UDPClient udpClient = null;

    /*
     * 是否連線已建立
     * */
    private boolean isEstablished = false;

    public Client(String IP, int TCPPort, int UDPPort) {
        // TCPPort doubles as the server's UDP destination port, while UDPPort is bound locally for
        // receiving.
        udpClient = new UDPClient(IP, TCPPort, UDPPort, false);

        if (udpClient.getIsEstablished()) {
            tcpClient = new TCPClient(IP, TCPPort);
            isEstablished = true;
        }
    }

    public boolean getIsEstablished() {
        return isEstablished;
    }
}
