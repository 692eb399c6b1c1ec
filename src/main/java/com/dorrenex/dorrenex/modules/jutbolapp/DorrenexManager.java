package com.dorrenex.dorrenex.modules.jutbolapp;

public class DorrenexManager {
    /**
     * Prediction 1 scores 1, 3 for games 26, 134, 180 and 217, and 2 for 260. Prediction 2
     * scores 3, or 4 for those same four games. Any other prediction scores 0.
     */
    public static int GetPointsBy(int prediction, int idGame){
        // Some games change the points awarded for a prediction
        int points = 0;
        if (prediction == 1) {
            points = 1;
            if(idGame == 26 || idGame == 134 || idGame == 180 || idGame == 217) {
                points = 3;
            }

            if(idGame == 260) {
                points = 2;
            }
        }

        if (prediction == 2) {
            points = 3;
            if(idGame == 26 || idGame == 134 || idGame == 180 || idGame == 217) {
                points = 4;
            }
        }

        return points;
    }
}
