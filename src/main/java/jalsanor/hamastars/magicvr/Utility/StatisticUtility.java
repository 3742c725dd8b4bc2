package jalsanor.hamastars.magicvr.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import jalsanor.hamastars.magicvr.Variable.VariableObject;

/**
 * Saves the play statistics that the project switched on (Index.dat Statistics: the score and
 * the listed variables) into Statistics.json of the statistics folder (the project folder when
 * none is set): {"ProjectID", "Score", "Variable":{id:value}, "ModificationTime"}.
 */
public class StatisticUtility {
    private static final String TAG = "StatisticUtility";
    public static final String FILE_NAME = "Statistics.json";

    /**
     * @param type "score" or "variable"
     * @param variableID the variable for "variable", else null
     */
    public static synchronized void save(String type, String variableID) {
        try {
            File file = getFile();
            JSONObject statistics = read(file);
            if (type.equals("score")) {
                if (GlobalData.score == null || !GlobalData.score.getIsStatisticEnabled()) {
                    return;
                }
                statistics.put("Score", GlobalData.score.getValue());
            } else if (type.equals("variable")) {
                VariableObject variableObject = findVariable(variableID);
                if (variableObject == null || !variableObject.getIsStatisticEnabled()) {
                    return;
                }
                JSONObject variables = statistics.optJSONObject("Variable");
                if (variables == null) {
                    variables = new JSONObject();
                    statistics.put("Variable", variables);
                }
                variables.put(variableObject.getVariableID(), variableObject.getValue());
            } else {
                return;
            }
            if (GlobalData.projectObject != null) {
                statistics.put("ProjectID", GlobalData.projectObject.getIdentifier());
            }
            statistics.put("ModificationTime", System.currentTimeMillis());
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(statistics.toString().getBytes(StandardCharsets.UTF_8));
            fos.close();
        } catch (IOException | JSONException e) {
            LogUtility.errorLog(TAG, "save", e.toString());
        }
    }

    public static File getFile() {
        String folder = GlobalData.statisticFolderPath;
        if (folder == null || folder.equals("")) {
            folder = GlobalData.projectPath;
        }
        return new File(folder, FILE_NAME);
    }

    private static JSONObject read(File file) {
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] data = new byte[(int) file.length()];
                int n = fis.read(data);
                fis.close();
                return new JSONObject(new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                LogUtility.errorLog(TAG, "read", e.toString());
            }
        }
        return new JSONObject();
    }

    private static VariableObject findVariable(String variableID) {
        if (GlobalData.variableObjList == null || variableID == null) {
            return null;
        }
        for (VariableObject variableObject : GlobalData.variableObjList) {
            if (variableID.equals(variableObject.getVariableID())) {
                return variableObject;
            }
        }
        return null;
    }
}
