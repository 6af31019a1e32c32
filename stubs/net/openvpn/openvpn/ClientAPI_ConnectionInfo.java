// Stand-in for the OpenVPN core's connection info, filled by ClientAPI_OpenVPNClient once connected.
package net.openvpn.openvpn;

public class ClientAPI_ConnectionInfo {
    public boolean defined;
    public String user, serverHost, serverPort, serverProto;
}
