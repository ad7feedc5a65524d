package beldetia.calculations.training;

import beldetia.common.util.DotfileUtil;
import beldetia.util.config.MarvinConfigUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * This class helps in the loading/saving of training models
 *
 */
public class TrainerUtils {

    /**
     * Base folders for parameter files.
     */
    public static final String BASE_PARAMETER_FOLDER_NAME = "calculations/training/";
    public static final String CONFIG_FOLDER_NAME = "config/";
    public static final String BASE_PARAMETER_FILE_SUFFIX = "data";
    private static final String STDERROR = "-- standard error --";
    private static final String COVMATRIX = "-- covariance matrix --";

    private TrainerUtils() { }

    /**
     * Extracts those training model IDs that are available from the base
     * location (user dot folder, or Marvin package folder). The ID looks like
     * <tt>&lt;type&gt;:&lt;relative folder path&gt;/&lt;name&gt;</tt> where
     * <tt>type</tt> is taken from the file extension before the data suffix.
     *
     * @return an array of names
     */
    public static String[] getTrainingIds() {
        List<String> list = new ArrayList<>();
        for (File dir : getParameterFileFolders()) {
            list.addAll(getTrainingIds(dir, null));
        }
        return list.toArray(new String[list.size()]);
    }

    private static File[] getParameterFileFolders() {
        // The user dot folder is listed first; the Marvin package folder is added only if it
        // exists.
        String mpath = MarvinConfigUtils.searchFileInMarvinPackageDir(CONFIG_FOLDER_NAME + BASE_PARAMETER_FOLDER_NAME);
        return mpath != null ? new File[]{DotfileUtil.getDotFile(BASE_PARAMETER_FOLDER_NAME), new File(mpath)} : new File[]{DotfileUtil.getDotFile(BASE_PARAMETER_FOLDER_NAME)};
    }

    /**
     * returns with {@link #getTrainingIds()}
     *
     * @param baseParameterFolder folder that can contain training files
     * @param location            to prefix the name to if a file was found
     * @return the array of training IDs in a {@link List} object
     */
    private static List<String> getTrainingIds(File baseParameterFolder, String location) {
        List<String> list = new ArrayList<>();

        // collect the parameter files of this folder
        if (baseParameterFolder != null && baseParameterFolder.isDirectory()) {
            // Only files whose name has a dot and ends with the data suffix are taken as parameter
            // files.
            File[] files = baseParameterFolder.listFiles((File f) -> !f.isDirectory() && f.getName().contains(".") && f.getName().endsWith(BASE_PARAMETER_FILE_SUFFIX));

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    int index = files[i].getName().lastIndexOf('.');
                    String name = files[i].getName().substring(0, index);
                    // The type is the part between the last dot and the suffix: "abc.logpdata"
                    // gives name "abc", type "logp", and ID "logp:abc".
                    String type = files[i].getName().replaceFirst(BASE_PARAMETER_FILE_SUFFIX + "$", "").substring(index + 1);

                    // With an empty type the ID has no colon prefix. Subfolder names are joined
                    // with "/" into the path part.
                    list.add(
                            (type.equals("") ? "" : type + ":")
                                    + (location == null ? "" : location + "/") + name);
                }
            }

            // check directories
            File[] directories = baseParameterFolder.listFiles(File::isDirectory);
            if (directories != null) {
                for (int i = 0; i < directories.length; i++) {
                    list.addAll(getTrainingIds(directories[i], (location == null ? "" : location + "/") + directories[i].getName()));
                }
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * Loads the model coefficients of a trained model from a file supposing
     * that this file exists in the base parameter folder, one of its
     * subfolders, or the Marvin package configuration folder.
     *
     * @param trainingId a training ID of the form <tt>&lt;type&gt;:&lt;name&gt;</tt>
     *                   or <tt>&lt;name&gt;</tt>; a project name can be given
     *                   between square brackets.
     *
     * @return the model coefficients loaded from the file
     * @throws IOException              If no such parameter file readable
     */
    public static SVDTrainingResult loadParameters(String trainingId) throws IOException {
        return loadParametersFromPath(trainingId, null);
    }

    /**
     * Opens up a stream from a file with model coefficients in the same format
     * as {@link #loadParameters(java.lang.String) } does. If the filepath given
     * is null, the base parameter folder is used; the Marvin package
     * configuration folder is also searched as in {@link #loadParameters(java.lang.String) }.
     *
     * @param trainingId    a training ID of the form <tt>&lt;type&gt;:&lt;name&gt;</tt>
     *                      or <tt>&lt;name&gt;</tt>; a project name can be given
     *                      between square brackets.
     * @param nullablePath name of a folder in the file system where the parameter files are
     *                      located, can be null
     * @return A SVDTrainingResult object with the stored training parameters
     *
     * @throws IOException              If no such parameter file readable
     */
    public static SVDTrainingResult loadParametersFromPath(String trainingId, String nullablePath) throws IOException {
        // The project is the text between the last '[' and the last ']'; with none, projectName is
        // empty and the path starts with a separator.
        String projectName = trainingId.lastIndexOf('[') != -1 && trainingId.lastIndexOf(']') != -1 ?
                trainingId.substring(trainingId.lastIndexOf('[') + 1, trainingId.lastIndexOf(']')) : "";

        // Any ID with more than one colon is treated as having no type, and the text before the
        // first colon becomes the name.
        String[] sa = trainingId.split(":");
        String trainingType = sa.length == 2 ? sa[0] : "";
        String trainingName = sa.length == 2 ? sa[1] : sa[0];

        File parameterFile = openParameterFile(
                projectName + File.separator + trainingName,
                trainingType.toLowerCase(),
                nullablePath);

        return loadParameters(parameterFile);
    }

    private static File openParameterFile(String trainingName, String type, String nullablePath) throws IOException {

        String absolutePath = getAbsolutePathOrBasePath(nullablePath);
        // Names and types are lower-cased the same way saveParameters writes them, so lookups are
        // case-insensitive with respect to the stored file.
        File parameterFile = new File(absolutePath + File.separator + trainingName.toLowerCase() + "." + type + BASE_PARAMETER_FILE_SUFFIX);

        // search in the subfolders if the absolute path does not contain file
        if (!parameterFile.exists()) {
            // The subfolder names come from the searched folder (the given path or the dot
            // folder), and are then resolved under that path.
            File baseParameterFolder = new File(absolutePath);

            // check directories
            File[] directories = baseParameterFolder.listFiles(File::isDirectory);
            if (directories != null) {
                for (int i = 0; i < directories.length; i++) {
                    parameterFile = new File(absolutePath + File.separator + directories[i].getName() + File.separator + trainingName.toLowerCase() + "." + type + BASE_PARAMETER_FILE_SUFFIX);
                    if (parameterFile.exists()) {
                        break;
                    }
                }
            }
        }

        // search in config dir if the file does not exist there
        if (!parameterFile.exists()) {
            String parameterFileName =
                    MarvinConfigUtils.searchFileInMarvinPackageDir(CONFIG_FOLDER_NAME + BASE_PARAMETER_FOLDER_NAME + "/" + trainingName.toLowerCase() + "." + type + BASE_PARAMETER_FILE_SUFFIX);
            if (parameterFileName != null) {
                parameterFile = new File(parameterFileName);
            }

            // search the subfolders of the config dir
            if (!parameterFile.exists()) {
                String baseParameterFolderName = MarvinConfigUtils.searchFileInMarvinPackageDir(CONFIG_FOLDER_NAME + BASE_PARAMETER_FOLDER_NAME);
                if (baseParameterFolderName != null) {
                    File baseParameterFolder = new File(baseParameterFolderName);
                    File[] directories = baseParameterFolder.listFiles(File::isDirectory);
                    if (directories != null) {
                        for (int i = 0; i < directories.length; i++) {
                            parameterFileName =
                                    MarvinConfigUtils.searchFileInMarvinPackageDir(CONFIG_FOLDER_NAME + BASE_PARAMETER_FOLDER_NAME + "/" + directories[i].getName() + "/" + trainingName.toLowerCase() + "." + type + BASE_PARAMETER_FILE_SUFFIX);
                            if (parameterFileName != null) {
                                parameterFile = new File(parameterFileName);
                            }
                            if (parameterFile.exists()) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // If every search failed, parameterFile is the last candidate tried, and that path appears
        // in the message.
        if (!parameterFile.canRead()) {
            throw new IOException("Can not open parameter file: " + parameterFile.getAbsolutePath());
        }

        return parameterFile;
    }

    private static String getAbsolutePathOrBasePath(String nullablePath) {
        return nullablePath != null ? Paths.get(nullablePath).toFile().getAbsolutePath() : DotfileUtil.getDotFile(BASE_PARAMETER_FOLDER_NAME).getAbsolutePath();
    }

    /**
     * This method is almost same as
     * {@link #loadParameters(java.lang.String)}, but reads from a file directly.
     *
     * @param parameterFile the file to read from
     * @return the model coefficients loaded from the parameter file
     *
     * @throws IOException when no file to read could be found from the path
     * @see #loadParameters(java.lang.String)
     */
    private static SVDTrainingResult loadParameters(File parameterFile) throws IOException {
        // The stream is closed by loadParameters(InputStream) after reading, but not if reading
        // throws.
        FileInputStream fis = new FileInputStream(parameterFile);
        return loadParameters(fis);
    }

    /**
     * Loads the training model data from the inputStream and closes it. The
     * input format is the one written by the saveParameters methods: leading,
     * one value by line coefficient vector of a linear model, optionally
     * followed by the standard error and the covariance matrix.
     *
     * @param is the stream to read coefficients from
     * @return an object containing the linear coefficients filled in it
     * @throws IOException     when no I/O operation is possible using the stream
     */
    public static SVDTrainingResult loadParameters(InputStream is) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        List<Double> list = new ArrayList<>();

        String line;

        line = reader.readLine();
        // Coefficients run up to the first line starting with "--", or to the end of the file.
        // Lines that do not parse become NaN, so positions are kept.
        while (line != null && !line.startsWith("--")) {
            double d = Double.NaN;
            try {
                d = Double.parseDouble(line);
            } catch (NumberFormatException nfe) {
                /*silently not in svd format or such*/
            }
            list.add(d);

            line = reader.readLine();
        }

        double[] coefficient = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            coefficient[i] = list.get(i);
        }
        SVDTrainingResult result = new SVDTrainingResult(coefficient);

        // load standard error
        if (STDERROR.equalsIgnoreCase(line)) {
            line = reader.readLine();
            try {
                double d = Double.parseDouble(line);
                result.setStandardError(d);
            } catch (NumberFormatException nfe) {
                /*silently not in svd format or such*/
            }
            line = reader.readLine();
        }

        //load covariance matrix
        if (COVMATRIX.equalsIgnoreCase(line)) {
            List<double[]> matrix = new ArrayList<>();

            line = reader.readLine();
            while (line != null) {
                // Each matrix row is split on single spaces; the trailing space written by
                // saveParameters adds no empty token, because split drops trailing empty strings.
                String[] data = line.split(" ");
                double[] row = new double[data.length];
                for (int i = 0; i < row.length; i++) {
                    double d = Double.NaN;
                    try {
                        d = Double.parseDouble(data[i]);
                    } catch (NumberFormatException nfe) {
                        /*silently not in svd format or such*/
                    }
                    row[i] = d;
                }
                matrix.add(row);
                line = reader.readLine();
            }

            double[][] covMatrix = new double[matrix.size()][];
            for (int i = 0; i < matrix.size(); i++) {
                covMatrix[i] = matrix.get(i);
            }
            result.setMatrix(covMatrix);
        }
        reader.close();
        return result;
    }

    /**
     * Saves the model coefficients of a trained model into a file in the base
     * parameter folder.
     *
     * @param trainingType the type of the training, used in the file extension
     * @param trainingName the file name of the training; should not be null
     * @param trainer      containing the result of the training
     *
     * @throws IOException              If the parameter file can not be created, or written
     */
    public static void saveParameters(String trainingType, String trainingName, Trainer<?, SVDTrainingResult> trainer) throws IOException {
        saveParameters(trainingType, trainingName, trainer.getResults().getCoefficient(), trainer.getResults().getMatrix(),trainer.getResults().getStandardError());
    }

    /**
     * This method does the same as
     * {@link #saveParameters(java.lang.String, java.lang.String, Trainer)}
     * , but gets the coefficients directly.
     *
     * @param trainingType     the type of the training, used in the file extension
     * @param trainingName     the file name of the training
     * @param parameters       to save
     * @param covarianceMatrix to store, can be null
     * @param stdError         to store, not stored when NaN
     *
     * @throws IOException              If the parameter file can not be created, or written
     */
    public static void saveParameters(String trainingType, String trainingName, double[] parameters, double[][] covarianceMatrix, double stdError) throws IOException {

        String type = trainingType.toLowerCase();
        File parameterFile = new File(DotfileUtil.getDotFile(BASE_PARAMETER_FOLDER_NAME).getAbsolutePath()
                + File.separator + trainingName.toLowerCase() + "." + type + BASE_PARAMETER_FILE_SUFFIX);

        // Parent folders are created first so that the writer can open the file on first save.
        parameterFile.getParentFile().mkdirs();

        // The file is created even when parameters is null, leaving an empty file.
        parameterFile.createNewFile();

        if (parameters != null) {
            PrintWriter writer = new PrintWriter(parameterFile);
            for (int i = 0; i < parameters.length; i++) {
                writer.println(parameters[i]);
            }
            if(!Double.isNaN(stdError))
            {
                writer.println(STDERROR);
                writer.println(stdError);
            }
            if (covarianceMatrix != null)
            {
                writer.println(COVMATRIX);
                for (int i = 0; i < covarianceMatrix.length; i++)
                {
                    // Both indices run to covarianceMatrix.length, so the matrix is written as
                    // square.
                    for (int j = 0; j < covarianceMatrix.length; j++)
                        writer.print( covarianceMatrix[i][j]+" " );
                    writer.println();
                }
            }
            writer.close();
        }
    }
}
