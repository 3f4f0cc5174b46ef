/*
 * Holds an artifact id together with the level array passed to the constructor as varargs.
 */
package app.artifacts;

public class ArtifactDefinition {
    public final int artifactId;
    public final int[] levels;

    public ArtifactDefinition(int artifactId, int... levels) {
        this.artifactId = artifactId;
        this.levels = levels;
    }
}
