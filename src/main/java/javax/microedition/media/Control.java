package javax.microedition.media;

/**
 * Marker for an object that controls one function of a player or of a stream.
 */
public interface Control
{
}
