package valvadex.lang.pack;

import java.io.Serializable;

/**
 * What the agent sends to the collector.
 */
public abstract class Pack implements Serializable {
}
