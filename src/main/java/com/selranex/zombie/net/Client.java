package com.selranex.zombie.net;

import sfs2x.client.requests.BaseRequest;

// SKELETON: to be written
public class Client {
    public void connect(String ip, int port, String zone, boolean noBlueBox) { throw new UnsupportedOperationException("TODO"); }
    public void disconnect() { throw new UnsupportedOperationException("TODO"); }
    public boolean isConnected() { throw new UnsupportedOperationException("TODO"); }
    public void killconnection() { throw new UnsupportedOperationException("TODO"); }
    public void logout() { throw new UnsupportedOperationException("TODO"); }
    public void send(BaseRequest request) { throw new UnsupportedOperationException("TODO"); }
    public String getClientId() { throw new UnsupportedOperationException("TODO"); }
    public void releaseSfsClient() { throw new UnsupportedOperationException("TODO"); }
    public void stopConnecting() { throw new UnsupportedOperationException("TODO"); }
}
