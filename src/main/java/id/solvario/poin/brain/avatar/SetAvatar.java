/*
 * Redraws an avatar from four stored indexes: hair style and face style pick drawables, and hair
 * colour and skin colour pick a tint. getAvatar reads the indexes from a User initialised with the
 * activity and finds the four image views under a root view. setAvatar instead takes the indexes
 * and the views as arguments. The style and colour tables use the same numbering and values as
 * CustomizeAvatar, so whatever the editor stores is redrawn the same way here.
 */
package id.solvario.poin.brain.avatar;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import id.solvario.poin.R;
import id.solvario.poin.model.User;

public class SetAvatar {

    private Activity activity;
    private ImageView imgHead, imgHairA, imgHairB, imgFace;

    public SetAvatar(Activity activity) {
        this.activity = activity;
    }

    /**
     * This constructor leaves activity null, so only setAvatar works on such an instance; both
     * getAvatar overloads use activity.
     */
    public SetAvatar() {

    }

    /**
     * Searches the activity window's whole decor view, so the first views with matching ids
     * anywhere in that tree are the ones updated.
     */
    public void getAvatar() {
        getAvatar(activity.getWindow().getDecorView());
    }

    /**
     * The same for the avatar views under root. A fragment passes its own view: during a tab
     * switch the activity may still hold the previous tab's avatar.
     */
    public void getAvatar(View root) {

        // The User is read again on every call, so the avatar shows the values the User reports at
        // that moment.
        User user = new User();
        user.init(activity);

        imgHead = root.findViewById(R.id.img_avatar_head);
        imgHairA = root.findViewById(R.id.img_avatar_hair_a);
        imgHairB = root.findViewById(R.id.img_avatar_hair_b);
        imgFace = root.findViewById(R.id.img_avatar_face);

        int hairStyle = user.getHairStyle();
        int hairColor = user.getHairColor();
        int faceStyle = user.getFaceStyle();
        int faceColor = user.getFaceColor();

        // The four steps are independent. An index outside its table leaves that view's drawable
        // or tint as it was.
        changeFaceStyle(faceStyle, imgFace);
        changeFaceColor(faceColor, imgHead);
        changeHairStyle(hairStyle, imgHairA, imgHairB);
        changeHairColor(hairColor, imgHairA);
    }

    /**
     * Applies the given indexes directly, without reading or writing any User.
     */
    public void setAvatar(int hairStyle, int hairColor, int faceStyle, int faceColor, ImageView imgHairA, ImageView imgHairB, ImageView imgFace, ImageView imgHead) {
        changeHairStyle(hairStyle, imgHairA, imgHairB);
        changeHairColor(hairColor, imgHairA);
        changeFaceStyle(faceStyle, imgFace);
        changeFaceColor(faceColor, imgHead);
    }

    /**
     * Each hair style from 0 to 9 sets a front (a) layer and a back (b) layer; imgA is the layer
     * that changeHairColor tints.
     */
    private void changeHairStyle(int hair, ImageView imgA, ImageView imgB) {
        switch (hair) {
            case 0:
                imgA.setImageResource(R.drawable.ic_avatar_hair_0a);
                imgB.setImageResource(R.drawable.ic_avatar_hair_0b);
                break;
            case 1:
                imgA.setImageResource(R.drawable.ic_avatar_hair_1a);
                imgB.setImageResource(R.drawable.ic_avatar_hair_1b);
                break;
            case 2:
                imgA.setImageResource(R.drawable.ic_avatar_hair_2a);
                imgB.setImageResource(R.drawable.ic_avatar_hair_2b);
                break;
            case 3:
                imgA.setImageResource(R.drawable.ic_avatar_hair_3a);
                imgB.setImageResource(R.drawable.ic_avatar_hair_3b);
                break;
            case 4:
                imgA.setImageResource(R.drawable.ic_avatar_hair_4a);
                imgB.setImageResource(R.drawable.ic_avatar_hair_4b);
                break;
            case 5:
                imgA.setImageResource(R.drawable.ic_avatar_hair_5a);
                imgB.setImageResource(R.drawable.ic_avatar_hair_5b);
                break;
            case 6:
                imgA.setImageResource(R.drawable.ic_avatar_hair_6a);
                imgB.setImageResource(R.drawable.ic_avatar_hair_6b);
                break;
            case 7:
                imgA.setImageResource(R.drawable.ic_avatar_hair_7a);
                imgB.setImageResource(R.drawable.ic_avatar_hair_7b);
                break;
            case 8:
                imgA.setImageResource(R.drawable.ic_avatar_hair_8a);
                imgB.setImageResource(R.drawable.ic_avatar_hair_8b);
                break;
            case 9:
                imgA.setImageResource(R.drawable.ic_avatar_hair_9a);
                imgB.setImageResource(R.drawable.ic_avatar_hair_9b);
                break;
        }
    }

    /**
     * The colours are opaque ARGB ints (alpha FF), indexed 0 to 5. They carry the same RGB values
     * that the editor parses from hex strings.
     */
    private void changeHairColor(int color, ImageView imgA) {
        switch (color) {
            case 0:
                imgA.setColorFilter(0xFF333333);
                break;
            case 1:
                imgA.setColorFilter(0xFF534741);
                break;
            case 2:
                imgA.setColorFilter(0xFF998675);
                break;
            case 3:
                imgA.setColorFilter(0xFFC7B299);
                break;
            case 4:
                imgA.setColorFilter(0xFFDAD4CD);
                break;
            case 5:
                imgA.setColorFilter(0xFFF28822);
                break;
        }
    }

    /**
     * Styles 0 and 1 map to drawables 9 and 10, and styles 2 to 9 map to drawables 1 to 8. This is
     * the same shift that CustomizeAvatar.changeFace uses.
     */
    private void changeFaceStyle(int face, ImageView img) {
        switch (face) {
            case 0:
                img.setImageResource(R.drawable.ic_avatar_face_9);
                break;
            case 1:
                img.setImageResource(R.drawable.ic_avatar_face_10);
                break;
            case 2:
                img.setImageResource(R.drawable.ic_avatar_face_1);
                break;
            case 3:
                img.setImageResource(R.drawable.ic_avatar_face_2);
                break;
            case 4:
                img.setImageResource(R.drawable.ic_avatar_face_3);
                break;
            case 5:
                img.setImageResource(R.drawable.ic_avatar_face_4);
                break;
            case 6:
                img.setImageResource(R.drawable.ic_avatar_face_5);
                break;
            case 7:
                img.setImageResource(R.drawable.ic_avatar_face_6);
                break;
            case 8:
                img.setImageResource(R.drawable.ic_avatar_face_7);
                break;
            case 9:
                img.setImageResource(R.drawable.ic_avatar_face_8);
                break;
        }
    }

    /**
     * The skin tint goes on the head image, not the face overlay, and takes indexes 0 to 5.
     */
    private void changeFaceColor(int color, ImageView img) {
        switch (color) {
            case 0:
                img.setColorFilter(0xFFF7D3B2);
                break;
            case 1:
                img.setColorFilter(0xFFF6DFB6);
                break;
            case 2:
                img.setColorFilter(0xFFE4B291);
                break;
            case 3:
                img.setColorFilter(0xFFBD7456);
                break;
            case 4:
                img.setColorFilter(0xFF835F49);
                break;
            case 5:
                img.setColorFilter(0xFF7D6C61);
                break;
        }
    }
}
