package jalsanor.hamastars.magicvr.Utility;

import com.jme3.texture.Texture;

/**
 * Constants of the VR part.
 */
public class ConstantValue {

    /** Where the game is: not started, in the multiplayer lobby, loading a scene, playing. */
    public enum GameState {
        NONE, MULTIPLAYER_ROOM, LOADING, IN_GAME
    }

    /** Folder (below the project) for generated text images; MainActivity makes it absolute. */
    public static String TEMP_IMAGE_FOLDER_PATH = "TempImage";
    /** Folder (below the project) for recorded voice; MainActivity makes it absolute. */
    public static String TEMP_AUDIO_FOLDER_PATH = "TempAudio";

    /** Minification filter for the textures the part loads. */
    public static final Texture.MinFilter TEXTURE_MIN_FILTER = Texture.MinFilter.Trilinear;
}
