/*
 * Enumerates three kinds of media stream: photo, video and music.
 */
package my.altetia.altetia.core;

public enum StreamType {
    photo,
    video,
    music
}
