/**
 * One line of the global score table. A rank of 0 marks the continuation line of a wrapped name.
 */
public final class ScoreEntry {
    public int rank;
    public String name;
    public int points;
    public boolean highlighted; // the player's own row

    public ScoreEntry(int rank, String name, int points, boolean highlighted) {
        this.rank = rank;
        this.name = name;
        this.points = points;
        this.highlighted = highlighted;
    }
}
