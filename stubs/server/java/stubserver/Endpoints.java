package stubserver;

/**
 * A group of endpoints of one job: it routes its paths on its hosts.
 */
interface Endpoints {
    void register(Router router);
}
