/*
 * Drives the avatar editor screen. It looks up the head, two hair layers, face, name labels,
 * arrows and swatch buttons in the given activity, then wires listeners that record choices on a
 * User and redraw the avatar. Colour swatches store an index from 0 to 5 with setHairColor or
 * setFaceColor, and tint the front hair layer or the head with a fixed colour. The arrows move the
 * countHair and countFace cursors, whose range and offset depend on the user's gender. They pass
 * the resulting style number to changeHair or changeFace, which swap drawables, update the labels
 * and store the style. changeAvatar must run before either helper, because both use the view
 * fields it fills.
 */
package id.solvario.poin.brain.avatar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import id.solvario.poin.R;
import id.solvario.poin.model.User;

/**
 * Holds the activity and the view references for one editor screen. The listeners made by
 * changeAvatar and the two helpers share the same countHair and countFace, so one instance keeps
 * the cursor positions across clicks.
 */
public class CustomizeAvatar {

    private Activity activity;
    private ImageView imgHead, imgHairA, imgHairB, imgFace;
    private TextView txtHairName, txtFaceName;
    private ImageButton btnColorHair1, btnColorHair2, btnColorHair3, btnColorHair4, btnColorHair5, btnColorHair6;
    private ImageButton btnColorSkin1, btnColorSkin2, btnColorSkin3, btnColorSkin4, btnColorSkin5, btnColorSkin6;
    private ImageButton btnLeftHair, btnRightHair, btnLeftFace, btnRightFace;
    /**
     * These are cursor positions, not style numbers. The style shown is the cursor plus an offset
     * that depends on gender: Male adds 0, Female adds 3 for hair and 2 for face, and any other
     * gender adds 1 for hair and 0 for face. Both start at 0 and get their real starting values in
     * changeAvatar.
     */
    private int countHair = 0, countFace = 0;

    /**
     * Only stores the activity; no view is looked up until changeAvatar runs.
     */
    public CustomizeAvatar(Activity activity) {
        this.activity = activity;
    }

    /**
     * Binds every view, installs all listeners and shows a default avatar. userData and its
     * getGender() result must be non-null, because equals is called on the gender here and on
     * every arrow click. The gender is read again on each click, so a gender change on the same
     * User switches the cycle ranges from the next press.
     */
    public void changeAvatar(final User userData) {

        // userData is initialised with the activity before any of its getters or setters are used
        // below.
        userData.init(activity);

        // These fields must be filled before the first changeFace or changeHair call further down,
        // because both helpers write to them directly.
        imgHead = activity.findViewById(R.id.img_avatar_head);
        imgHairA = activity.findViewById(R.id.img_avatar_hair_a);
        imgHairB = activity.findViewById(R.id.img_avatar_hair_b);
        imgFace = activity.findViewById(R.id.img_avatar_face);

        txtHairName = activity.findViewById(R.id.text_avatar_hair_name);
        txtFaceName = activity.findViewById(R.id.text_avatar_face_name);

        btnLeftHair = activity.findViewById(R.id.btn_left_hair);
        btnRightHair = activity.findViewById(R.id.btn_right_hair);
        btnLeftFace = activity.findViewById(R.id.btn_left_face);
        btnRightFace = activity.findViewById(R.id.btn_right_face);

        btnColorHair1 = activity.findViewById(R.id.btn_color_hair1);

        // Each hair swatch stores its position (0 to 5) as the colour index and tints only
        // imgHairA; imgHairB keeps its own drawable colours. The six hex values match, in order,
        // the hair table in SetAvatar.changeHairColor, so an index saved here redraws as the same
        // colour there.
        btnColorHair1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from the setter or from the colour parse is printed, and the rest
                // of this click's steps are skipped.
                try {
                    userData.setHairColor(0);
                    int filterColor = Color.parseColor("#333333");
                    imgHairA.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnColorHair2 = activity.findViewById(R.id.btn_color_hair2);

        btnColorHair2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setHairColor(1);
                    int filterColor = Color.parseColor("#534741");
                    imgHairA.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnColorHair3 = activity.findViewById(R.id.btn_color_hair3);

        btnColorHair3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setHairColor(2);
                    int filterColor = Color.parseColor("#998675");
                    imgHairA.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnColorHair4 = activity.findViewById(R.id.btn_color_hair4);

        btnColorHair4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setHairColor(3);
                    int filterColor = Color.parseColor("#C7B299");
                    imgHairA.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnColorHair5 = activity.findViewById(R.id.btn_color_hair5);

        btnColorHair5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setHairColor(4);
                    int filterColor = Color.parseColor("#DAD4CD");
                    imgHairA.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnColorHair6 = activity.findViewById(R.id.btn_color_hair6);

        btnColorHair6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setHairColor(5);
                    int filterColor = Color.parseColor("#F28822");
                    imgHairA.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Skin swatches work like the hair swatches. Each stores an index from 0 to 5 with
        // setFaceColor and tints imgHead, using the same six values, in the same order, as
        // SetAvatar.changeFaceColor.
        btnColorSkin1 = activity.findViewById(R.id.btn_color_skin1);

        btnColorSkin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setFaceColor(0);
                    int filterColor = Color.parseColor("#F7D3B2");
                    imgHead.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnColorSkin2 = activity.findViewById(R.id.btn_color_skin2);

        btnColorSkin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setFaceColor(1);
                    int filterColor = Color.parseColor("#F6DFB6");
                    imgHead.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnColorSkin3 = activity.findViewById(R.id.btn_color_skin3);

        btnColorSkin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setFaceColor(2);
                    int filterColor = Color.parseColor("#E4B291");
                    imgHead.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnColorSkin4 = activity.findViewById(R.id.btn_color_skin4);

        btnColorSkin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setFaceColor(3);
                    int filterColor = Color.parseColor("#BD7456");
                    imgHead.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnColorSkin5 = activity.findViewById(R.id.btn_color_skin5);

        btnColorSkin5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setFaceColor(4);
                    int filterColor = Color.parseColor("#835F49");
                    imgHead.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnColorSkin6 = activity.findViewById(R.id.btn_color_skin6);

        btnColorSkin6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userData.setFaceColor(5);
                    int filterColor = Color.parseColor("#7D6C61");
                    imgHead.setColorFilter(filterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The starting tints equal colour index 0 for hair and for skin. Only the on-screen views
        // change here; no colour index is written to userData until a swatch is pressed.
        int avHairA = Color.parseColor("#333333");
        imgHairA.setColorFilter(avHairA);

        int avFace = Color.parseColor("#F7D3B2");
        imgHead.setColorFilter(avFace);

        // Face style 2 is the starting face for every gender. In the Female branch the cursor is
        // then reset to 0, because that branch shows countFace + 2, and 0 + 2 = 2 matches the face
        // already drawn.
        countFace = 2;
        changeFace(2);

        // Each starting cursor agrees with the arrow formulas below. Male cursor 1 shows hair 1,
        // Female cursor 4 shows 4 + 3 = 7, and any other gender's cursor 2 shows 2 + 1 = 3.
        if (userData.getGender().equals("Male")) {
            changeHair(1);
            countHair = 1;
        } else if (userData.getGender().equals("Female")) {
            changeHair(7);
            countHair = 4;
            countFace = 0;
        } else {
            changeHair(3);
            countHair = 2;
        }

        // Stepping left subtracts one and wraps around. Java's % keeps the sign of the left
        // operand, so (0 - 1) % 7 is -1, and adding 7 turns it into 6. Without that correction,
        // changeHair would get a negative number and match no case. Male cycles through hair 0 to
        // 6, Female through 3 to 9, and other genders through 1 to 8.
        btnLeftHair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userData.getGender().equals("Male")) {
                    countHair = (countHair - 1) % 7;
                    if (countHair < 0) {
                        countHair = countHair + 7;
                    }
                    changeHair(countHair);
                } else if (userData.getGender().equals("Female")) {
                    countHair = (countHair - 1) % 7;
                    if (countHair < 0) {
                        countHair = countHair + 7;
                    }
                    changeHair(countHair + 3);
                } else {
                    countHair = (countHair - 1) % 8;
                    if (countHair < 0) {
                        countHair = countHair + 8;
                    }
                    changeHair(countHair + 1);
                }
            }
        });

        // Stepping right needs only the modulo, because the cursor never goes below zero. For
        // Male, cursor 6 gives (6 + 1) % 7 = 0, so hair 6 wraps back to hair 0.
        btnRightHair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userData.getGender().equals("Male")) {
                    countHair = (countHair + 1) % 7;
                    changeHair(countHair);
                } else if (userData.getGender().equals("Female")) {
                    countHair = (countHair + 1) % 7;
                    changeHair(countHair + 3);
                } else {
                    countHair = (countHair + 1) % 8;
                    changeHair(countHair + 1);
                }
            }
        });

        // The face cursor steps left with the same sign correction as the hair arrows. Male shows
        // faces 0 to 7, Female faces 2 to 9 through the +2 offset, and other genders all ten faces
        // from 0 to 9.
        btnLeftFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userData.getGender().equals("Male")) {
                    countFace = (countFace - 1) % 8;
                    if (countFace < 0) {
                        countFace = countFace + 8;
                    }
                    changeFace(countFace);
                } else if (userData.getGender().equals("Female")) {
                    countFace = (countFace - 1) % 8;
                    if (countFace < 0) {
                        countFace = countFace + 8;
                    }
                    changeFace(countFace + 2);
                } else {
                    countFace = (countFace - 1) % 10;
                    if (countFace < 0) {
                        countFace = countFace + 10;
                    }
                    changeFace(countFace);
                }
            }
        });

        // Example for Female: cursor 7 shows face 9; one more press gives (7 + 1) % 8 = 0 and
        // shows face 2.
        btnRightFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userData.getGender().equals("Male")) {
                    countFace = (countFace + 1) % 8;
                    changeFace(countFace);
                } else if (userData.getGender().equals("Female")) {
                    countFace = (countFace + 1) % 8;
                    changeFace(countFace + 2);
                } else {
                    countFace = (countFace + 1) % 10;
                    changeFace(countFace);
                }
            }
        });
    }

    /**
     * Shows hair style hair, from 0 to 9. It stores the style number, sets the label from the
     * hair_name array at the same index, and loads the front (a) and back (b) drawables. Any other
     * value matches no case and changes nothing. For a matched case, hair_name needs at least hair
     * + 1 entries, or the lookup throws.
     */
    private void changeHair(int hair) {

        // The style is stored on a separate User initialised from the activity, not on the
        // userData passed to changeAvatar.
        User userData = new User();
        userData.init(activity);

        String[] hairNames = activity.getResources().getStringArray(R.array.hair_name);

        switch (hair) {
            case 0:
                userData.setHairStyle(0);
                txtHairName.setText(hairNames[hair]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_0a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_0b);
                break;
            case 1:
                userData.setHairStyle(1);
                txtHairName.setText(hairNames[hair]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_1a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_1b);
                break;
            case 2:
                userData.setHairStyle(2);
                txtHairName.setText(hairNames[hair]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_2a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_2b);
                break;
            case 3:
                userData.setHairStyle(3);
                txtHairName.setText(hairNames[hair]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_3a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_3b);
                break;
            case 4:
                userData.setHairStyle(4);
                txtHairName.setText(hairNames[hair]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_4a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_4b);
                break;
            case 5:
                userData.setHairStyle(5);
                txtHairName.setText(hairNames[hair]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_5a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_5b);
                break;
            case 6:
                userData.setHairStyle(6);
                txtHairName.setText(hairNames[hair]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_6a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_6b);
                break;
            case 7:
                userData.setHairStyle(7);
                txtHairName.setText(hairNames[hair]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_7a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_7b);
                break;
            case 8:
                userData.setHairStyle(8);
                txtHairName.setText(hairNames[hair]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_8a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_8b);
                break;
            case 9:
                userData.setHairStyle(9);
                txtHairName.setText(hairNames[hair]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_9a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_9b);
                break;
        }
    }

    /**
     * Shows face style face, from 0 to 9. Style numbers are shifted against the drawable and name
     * order. Styles 2 to 9 use face drawables 1 to 8 and the name at index face - 2, while styles
     * 0 and 1 use drawables 9 and 10 and the names at index 8 and 9. face_name therefore needs at
     * least ten entries, and SetAvatar.changeFaceStyle uses the same drawable mapping.
     */
    private void changeFace(int face) {

        User userData = new User();
        userData.init(activity);

        String[] faceNames = activity.getResources().getStringArray(R.array.face_name);

        switch (face) {
            case 0:
                userData.setFaceStyle(0);
                txtFaceName.setText(faceNames[8]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_9);
                break;
            case 1:
                userData.setFaceStyle(1);
                txtFaceName.setText(faceNames[9]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_10);
                break;
            case 2:
                userData.setFaceStyle(2);
                txtFaceName.setText(faceNames[0]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_1);
                break;
            case 3:
                userData.setFaceStyle(3);
                txtFaceName.setText(faceNames[1]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_2);
                break;
            case 4:
                userData.setFaceStyle(4);
                txtFaceName.setText(faceNames[2]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_3);
                break;
            case 5:
                userData.setFaceStyle(5);
                txtFaceName.setText(faceNames[3]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_4);
                break;
            case 6:
                userData.setFaceStyle(6);
                txtFaceName.setText(faceNames[4]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_5);
                break;
            case 7:
                userData.setFaceStyle(7);
                txtFaceName.setText(faceNames[5]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_6);
                break;
            case 8:
                userData.setFaceStyle(8);
                txtFaceName.setText(faceNames[6]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_7);
                break;
            case 9:
                userData.setFaceStyle(9);
                txtFaceName.setText(faceNames[7]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_8);
                break;
        }
    }
}
