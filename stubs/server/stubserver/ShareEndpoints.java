// Stand-in server area (test scope): see StubServer.
package stubserver;

import java.util.Map;

class ShareEndpoints implements StubServer.Endpoints {
    private final StubServer server;

    ShareEndpoints(StubServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String path, Map<String, String> params, byte[] body, String contentType) throws Exception {
        return null;
    }
}
