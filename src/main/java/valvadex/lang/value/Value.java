/*
 * Serializable base for the values held in step attributes and extra fields.
 */
package valvadex.lang.value;

import java.io.Serializable;

public abstract class Value implements Serializable {
}
