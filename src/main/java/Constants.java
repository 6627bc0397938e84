/**
 * Holds shared lookup tables as interface constants, which TileMap picks up by implementing the
 * interface. Each label array lines up by index with the icon array of the same prefix and the
 * same length, and perkDurations pairs with perkIcons the same way.
 */
public interface Constants {
   String[] hudLabels = new String[]{"TIME", "GOLD", "CRYSTALS", "ENEMIES", "HEALTH", "SCORE", "EFFECT", "TOT_GOLD", "TOT_PLATINUM", "TOT_SCORE", "PLUS"};
   String[] statLabels = new String[]{"GOLD", "CRYSTALS", "ENEMIES", "TOT_GOLD", "TOT_PLATINUM", "TOT_SCORE"};
   String[] rewardLabels = new String[]{"GOLD", "TOT_GOLD", "PLUS"};
   int[] hudIcons = new int[]{17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 29};
   int[] statIcons = new int[]{18, 19, 20, 24, 25, 26};
   int[] rewardIcons = new int[]{18, 24, 29};
   int[] minigameKinds = new int[]{0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 3, 4, 3, 4, 4, 3, 4, 3, 3, 4, 3, 4};
   int[] perkDurations = new int[]{350, 250, 0, 350, 500, 500, 0, 350, 0, 50};
   int[] perkIcons = new int[]{0, 1, -1, 2, 3, 4, -1, 5, -1, 2};
}
