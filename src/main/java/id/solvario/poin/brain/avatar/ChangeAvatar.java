/*
 * Shows a User's hair style, hair color, face style and skin color on layered image views, and
 * lets arrow buttons and color swatches change each part. It keeps the current choices as four
 * integers that callers read back through getDataChangeAvatar. changeAvatar must run first: it
 * binds the views, clears the list and replays the User's values through changeHair,
 * changeHairColor, changeFace and changeFaceColor, which fill slots 0 to 3 in that order. Once the
 * list holds four entries, every click overwrites one slot in place and updates the matching
 * image. The arrows step a carousel position that is offset per gender and mapped onto the style
 * indices handled by the switch methods.
 */
package id.solvario.poin.brain.avatar;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import id.solvario.poin.R;
import id.solvario.poin.model.User;

import java.util.ArrayList;

/**
 * An instance serves one inflated view; all listeners registered in changeAvatar are anonymous
 * inner classes that read and write this instance's fields, so the list and counters are shared by
 * every handler.
 */
public class ChangeAvatar {
    /**
     * View references stay null until changeAvatar looks them up, so the private change methods
     * must not be called before it.
     */
    private ImageView imgHead, imgHairA, imgHairB, imgFace;
    private TextView txtHairName, txtFaceName;
    private ImageButton btnLeftHair, btnRightHair, btnLeftFace, btnRightFace;
    private ImageButton btnColorHair1, btnColorHair2, btnColorHair3, btnColorHair4, btnColorHair5, btnColorHair6;
    private ImageButton btnColorSkin1, btnColorSkin2, btnColorSkin3, btnColorSkin4, btnColorSkin5, btnColorSkin6;
    /**
     * countHair and countFace are carousel positions, not style indices; the arrow handlers add a
     * gender offset before passing them on. They start at 0 whatever the User's stored style is,
     * so the first right press always shows carousel position 1. The other four hold the last
     * index written to each slot.
     */
    private int countHair = 0, countFace = 0, hairStyle, faceStyle, hairColor, faceColor;
    // Order: hair style, hair color, face style, face color
    private ArrayList<Integer> avatar = new ArrayList<>(4);
    /**
     * Root view searched by every findViewById call in changeAvatar.
     */
    private View view;
    /**
     * Used for its resources, which hold the hair and face name string arrays.
     */
    private Activity activity;

    /**
     * Only stores references; no view is looked up and no listener is set until changeAvatar is
     * called.
     */
    public ChangeAvatar(View view, Activity activity) {
        this.view = view;
        this.activity = activity;

    }

    /**
     * Returns the live list itself, so later clicks show up in a list a caller already holds. It
     * is empty before changeAvatar runs and has four entries only after all four stored values
     * matched a switch case.
     */
    public ArrayList<Integer> getDataChangeAvatar() {
        return avatar;
    }

    /**
     * Binds views, shows the User's current avatar, then wires the six hair swatches, six skin
     * swatches and four arrows. Calling it again repeats the whole setup; setOnClickListener
     * replaces the earlier listeners.
     */
    public void changeAvatar(final User userData) {
        imgHead = view.findViewById(R.id.img_avatar_head);
        imgHairA = view.findViewById(R.id.img_avatar_hair_a);
        imgHairB = view.findViewById(R.id.img_avatar_hair_b);
        imgFace = view.findViewById(R.id.img_avatar_face);
        txtHairName = view.findViewById(R.id.text_avatar_hair_name);
        txtFaceName = view.findViewById(R.id.text_avatar_face_name);
        btnLeftHair = view.findViewById(R.id.btn_left_hair);
        btnRightHair = view.findViewById(R.id.btn_right_hair);
        btnLeftFace = view.findViewById(R.id.btn_left_face);
        btnRightFace = view.findViewById(R.id.btn_right_face);
        // Emptying the list makes the four calls below take their add branch, so each one appends
        // its slot in turn. ArrayList.add(index, value) needs index to be at most the size, which
        // is why the order hair style, hair color, face style, face color cannot change.
        avatar.clear();
        int profileHairStyle = userData.getHairStyle();
        int profileHairColor = userData.getHairColor();
        int profileFaceStyle = userData.getFaceStyle();
        int profileFaceColor = userData.getFaceColor();
        // Each stored value must match a case in its switch. If, say, the hair style were 10,
        // nothing would be added, and changeHairColor's add at index 1 on an empty list would
        // throw IndexOutOfBoundsException, which nothing here catches.
        changeHair(profileHairStyle);
        changeHairColor(profileHairColor);
        changeFace(profileFaceStyle);
        changeFaceColor(profileFaceColor);

        // Hair swatch 1 stores color index 0; the tint shown comes from the button's own tint
        // list, not from the constants in changeHairColor.
        btnColorHair1 = view.findViewById(R.id.btn_color_hair1);
        // Each swatch handler writes slot 1 first and then reads the tint, so a failure while
        // reading the tint still leaves the new index stored.
        btnColorHair1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    hairColor = 0;
                    // The add branch only matters if the list is not yet full; with fewer than one
                    // entry, add at index 1 throws and is caught below.
                    if (avatar.size() < 4) {
                        avatar.add(1, hairColor);
                    } else {
                        avatar.set(1, hairColor);
                    }
                    // getImageTintList returns null when the button has no tint list set; the
                    // NullPointerException from getDefaultColor is caught, the stack trace is
                    // printed, and the hair image keeps its old filter.
                    int color = ImageViewCompat.getImageTintList(btnColorHair1).getDefaultColor();
                    imgHairA.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Hair swatch 2 stores color index 1 in slot 1, with the same flow as swatch 1.
        btnColorHair2 = view.findViewById(R.id.btn_color_hair2);
        btnColorHair2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    hairColor = 1;
                    if (avatar.size() < 4) {
                        avatar.add(1, hairColor);
                    } else {
                        avatar.set(1, hairColor);
                    }
                    int color = ImageViewCompat.getImageTintList(btnColorHair2).getDefaultColor();
                    imgHairA.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Hair swatch 3 stores color index 2; only the A hair layer is tinted, layer B keeps its
        // own colors.
        btnColorHair3 = view.findViewById(R.id.btn_color_hair3);
        btnColorHair3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    hairColor = 2;
                    if (avatar.size() < 4) {
                        avatar.add(1, hairColor);
                    } else {
                        avatar.set(1, hairColor);
                    }
                    int color = ImageViewCompat.getImageTintList(btnColorHair3).getDefaultColor();
                    imgHairA.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Hair swatch 4 stores color index 3 in slot 1.
        btnColorHair4 = view.findViewById(R.id.btn_color_hair4);
        btnColorHair4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    hairColor = 3;
                    if (avatar.size() < 4) {
                        avatar.add(1, hairColor);
                    } else {
                        avatar.set(1, hairColor);
                    }
                    int color = ImageViewCompat.getImageTintList(btnColorHair4).getDefaultColor();
                    imgHairA.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Hair swatch 5 stores color index 4 in slot 1.
        btnColorHair5 = view.findViewById(R.id.btn_color_hair5);
        btnColorHair5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    hairColor = 4;
                    if (avatar.size() < 4) {
                        avatar.add(1, hairColor);
                    } else {
                        avatar.set(1, hairColor);
                    }
                    int color = ImageViewCompat.getImageTintList(btnColorHair5).getDefaultColor();
                    imgHairA.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Hair swatch 6 stores color index 5, the highest index changeHairColor also accepts.
        btnColorHair6 = view.findViewById(R.id.btn_color_hair6);
        btnColorHair6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    hairColor = 5;
                    if (avatar.size() < 4) {
                        avatar.add(1, hairColor);
                    } else {
                        avatar.set(1, hairColor);
                    }
                    int color = ImageViewCompat.getImageTintList(btnColorHair6).getDefaultColor();
                    imgHairA.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Skin swatch 1 stores index 0 in slot 3 and tints the head image, not the face image,
        // with the button's tint color.
        btnColorSkin1 = view.findViewById(R.id.btn_color_skin1);
        btnColorSkin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    faceColor = 0;
                    // add at index 3 needs at least three entries already present; otherwise it
                    // throws and the catch below prints it.
                    if (avatar.size() < 4) {
                        avatar.add(3, faceColor);
                    } else {
                        avatar.set(3, faceColor);
                    }
                    // A null tint list is handled the same way as for the hair swatches: slot 3 is
                    // already updated, the head keeps its old filter.
                    int color = ImageViewCompat.getImageTintList(btnColorSkin1).getDefaultColor();
                    imgHead.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Skin swatch 2 stores index 1 in slot 3.
        btnColorSkin2 = view.findViewById(R.id.btn_color_skin2);
        btnColorSkin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    faceColor = 1;
                    if (avatar.size() < 4) {
                        avatar.add(3, faceColor);
                    } else {
                        avatar.set(3, faceColor);
                    }
                    int color = ImageViewCompat.getImageTintList(btnColorSkin2).getDefaultColor();
                    imgHead.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Skin swatch 3 stores index 2 in slot 3.
        btnColorSkin3 = view.findViewById(R.id.btn_color_skin3);
        btnColorSkin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    faceColor = 2;
                    if (avatar.size() < 4) {
                        avatar.add(3, faceColor);
                    } else {
                        avatar.set(3, faceColor);
                    }
                    int color = ImageViewCompat.getImageTintList(btnColorSkin3).getDefaultColor();
                    imgHead.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Skin swatch 4 stores index 3 in slot 3.
        btnColorSkin4 = view.findViewById(R.id.btn_color_skin4);
        btnColorSkin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    faceColor = 3;
                    if (avatar.size() < 4) {
                        avatar.add(3, faceColor);
                    } else {
                        avatar.set(3, faceColor);
                    }
                    int color = ImageViewCompat.getImageTintList(btnColorSkin4).getDefaultColor();
                    imgHead.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Skin swatch 5 stores index 4 in slot 3.
        btnColorSkin5 = view.findViewById(R.id.btn_color_skin5);
        btnColorSkin5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    faceColor = 4;
                    if (avatar.size() < 4) {
                        avatar.add(3, faceColor);
                    } else {
                        avatar.set(3, faceColor);
                    }
                    int color = ImageViewCompat.getImageTintList(btnColorSkin5).getDefaultColor();
                    imgHead.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Skin swatch 6 stores index 5, matching the last case of changeFaceColor.
        btnColorSkin6 = view.findViewById(R.id.btn_color_skin6);
        btnColorSkin6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    faceColor = 5;
                    if (avatar.size() < 4) {
                        avatar.add(3, faceColor);
                    } else {
                        avatar.set(3, faceColor);
                    }
                    int color = ImageViewCompat.getImageTintList(btnColorSkin6).getDefaultColor();
                    imgHead.setColorFilter(color);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Steps the hair carousel back by one. Gender must equal "Male" or "Female" exactly, case
        // included; any other string takes the last branch. getGender is called without a null
        // check.
        btnLeftHair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userData.getGender().equals("Male")) {
                    // Java's remainder keeps the sign of the dividend, so from 0 this gives -1,
                    // and the correction below turns it into 6, wrapping to the last position.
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
                    // The Female carousel has 7 positions offset by 3, so it shows hair styles 3
                    // to 9.
                    changeHair(countHair + 3);
                } else {
                    // Any other gender gets 8 positions offset by 1, covering hair styles 1 to 8.
                    // The three branches share countHair, so switching between them keeps the raw
                    // position, not the shown style.
                    countHair = (countHair - 1) % 8;
                    if (countHair < 0) {
                        countHair = countHair + 8;
                    }
                    changeHair(countHair + 1);
                }
            }

        });

        // Steps the hair carousel forward; the position is never negative here, so the remainder
        // alone wraps it, for example 6 + 1 = 7, and 7 % 7 = 0 for Male and Female.
        btnRightHair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Steps the face carousel back by one, with the same gender test and the same negative
        // remainder correction as the hair arrows.
        btnLeftFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userData.getGender().equals("Male")) {
                    countFace = (countFace - 1) % 8;
                    if (countFace < 0) {
                        countFace = countFace + 8;
                    }
                    // Male positions 0 to 7 are passed straight through, so face styles 8 and 9
                    // are never offered to this branch.
                    changeFace(countFace);
                } else if (userData.getGender().equals("Female")) {
                    countFace = (countFace - 1) % 8;
                    if (countFace < 0) {
                        countFace = countFace + 8;
                    }
                    // Female positions 0 to 7 shifted by 2 give face styles 2 to 9.
                    changeFace(countFace + 2);
                } else {
                    // Any other gender cycles through all 10 face styles, 0 to 9, with no offset.
                    countFace = (countFace - 1) % 10;
                    if (countFace < 0) {
                        countFace = countFace + 10;
                    }
                    changeFace(countFace);
                }


            }
        });

        // Steps the face carousel forward; for the last branch 9 + 1 = 10 wraps to 0.
        btnRightFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Sets slot 0 and the hair name and both hair layers for a style index. Name i of the
     * hair_name array pairs with drawables i a and i b. Indices outside 0 to 9 match no case and
     * leave everything unchanged. The array must have at least index + 1 entries, or the lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    private void changeHair(int index) {
        new User().init(activity);

        // The string array is loaded from resources on every call, so a locale change shows up on
        // the next step.
        String[] type = activity.getResources().getStringArray(R.array.hair_name);

        switch (index) {
            case 0:
                hairStyle = 0;
                // Each case uses the same rule: append while the list is still being filled by
                // changeAvatar, otherwise overwrite slot 0.
                if (avatar.size() < 4) {
                    avatar.add(0, hairStyle);
                } else {
                    avatar.set(0, hairStyle);
                }
                txtHairName.setText(type[index]);
                // Two drawables make up each hairstyle; only layer A receives the hair color
                // filter.
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_0a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_0b);
                break;
            case 1:
                hairStyle = 1;
                if (avatar.size() < 4) {
                    avatar.add(0, hairStyle);
                } else {
                    avatar.set(0, hairStyle);
                }
                txtHairName.setText(type[index]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_1a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_1b);
                break;
            case 2:
                hairStyle = 2;
                if (avatar.size() < 4) {
                    avatar.add(0, hairStyle);
                } else {
                    avatar.set(0, hairStyle);
                }
                txtHairName.setText(type[index]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_2a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_2b);
                break;
            case 3:
                hairStyle = 3;
                if (avatar.size() < 4) {
                    avatar.add(0, hairStyle);
                } else {
                    avatar.set(0, hairStyle);
                }
                txtHairName.setText(type[index]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_3a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_3b);
                break;
            case 4:
                hairStyle = 4;
                if (avatar.size() < 4) {
                    avatar.add(0, hairStyle);
                } else {
                    avatar.set(0, hairStyle);
                }
                txtHairName.setText(type[index]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_4a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_4b);
                break;
            case 5:
                hairStyle = 5;
                if (avatar.size() < 4) {
                    avatar.add(0, hairStyle);
                } else {
                    avatar.set(0, hairStyle);
                }
                txtHairName.setText(type[index]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_5a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_5b);
                break;

            // Style 6 is the last one reachable by the Male carousel.
            case 6:
                hairStyle = 6;
                if (avatar.size() < 4) {
                    avatar.add(0, hairStyle);
                } else {
                    avatar.set(0, hairStyle);
                }
                txtHairName.setText(type[index]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_6a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_6b);
                break;
            case 7:
                hairStyle = 7;
                if (avatar.size() < 4) {
                    avatar.add(0, hairStyle);
                } else {
                    avatar.set(0, hairStyle);
                }
                txtHairName.setText(type[index]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_7a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_7b);
                break;
            // Style 8 is the highest one the carousel for other genders reaches.
            case 8:
                hairStyle = 8;
                if (avatar.size() < 4) {
                    avatar.add(0, hairStyle);
                } else {
                    avatar.set(0, hairStyle);
                }
                txtHairName.setText(type[index]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_8a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_8b);
                break;
            // Style 9 is reachable only through the Female carousel or a stored profile value.
            case 9:
                hairStyle = 9;
                if (avatar.size() < 4) {
                    avatar.add(0, hairStyle);
                } else {
                    avatar.set(0, hairStyle);
                }
                txtHairName.setText(type[index]);
                imgHairA.setImageResource(R.drawable.ic_avatar_hair_9a);
                imgHairB.setImageResource(R.drawable.ic_avatar_hair_9b);
                break;
        }
    }

    /**
     * Applies a fixed color for a stored hair color index to layer A and writes slot 1. Only
     * indices 0 to 5 match a case, the same range the six hair swatches write.
     */
    private void changeHairColor(int index) {
        switch (index) {
            case 0:
                hairColor = 0;
                if (avatar.size() < 4) {
                    avatar.add(1, hairColor);
                } else {
                    avatar.set(1, hairColor);
                }
                // These constants are used only when loading the profile; later swatch clicks take
                // their color from the button's tint instead.
                imgHairA.setColorFilter(0xFF333333);
                break;

            case 1:
                hairColor = 1;
                if (avatar.size() < 4) {
                    avatar.add(1, hairColor);
                } else {
                    avatar.set(1, hairColor);
                }
                imgHairA.setColorFilter(0xFF534741);
                break;
            case 2:
                hairColor = 2;
                if (avatar.size() < 4) {
                    avatar.add(1, hairColor);
                } else {
                    avatar.set(1, hairColor);
                }
                imgHairA.setColorFilter(0xFF998675);
                break;
            case 3:
                hairColor = 3;
                if (avatar.size() < 4) {
                    avatar.add(1, hairColor);
                } else {
                    avatar.set(1, hairColor);
                }
                imgHairA.setColorFilter(0xFFC7B299);
                break;
            case 4:
                hairColor = 4;
                if (avatar.size() < 4) {
                    avatar.add(1, hairColor);
                } else {
                    avatar.set(1, hairColor);
                }
                imgHairA.setColorFilter(0xFFDAD4CD);
                break;
            case 5:
                hairColor = 5;
                if (avatar.size() < 4) {
                    avatar.add(1, hairColor);
                } else {
                    avatar.set(1, hairColor);
                }
                // Index 5 is the last case, so a stored value of 6 or more leaves slot 1 unfilled.
                imgHairA.setColorFilter(0xFFF28822);
                break;

        }
    }

    /**
     * Writes slot 2 and shows the face name and drawable for a face style index. Example: index 4
     * shows name 2 and drawable face 3. Indices outside 0 to 9 change nothing. The face_name array
     * needs at least 10 entries, since styles 0 and 1 read entries 8 and 9.
     */
    private void changeFace(int index) {
        new User().init(activity);

        String[] type = activity.getResources().getStringArray(R.array.face_name);
        // Styles 0 and 1 use the last two names and drawables; the rest are shifted by two
        switch (index) {
            case 0:
                faceStyle = 0;
                if (avatar.size() < 4) {
                    avatar.add(2, faceStyle);
                } else {
                    avatar.set(2, faceStyle);
                }
                // Style 0 reads entry 8, the ninth name, matching drawable face 9.
                txtFaceName.setText(type[8]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_9);
                break;
            case 1:
                faceStyle = 1;
                if (avatar.size() < 4) {
                    avatar.add(2, faceStyle);
                } else {
                    avatar.set(2, faceStyle);
                }
                txtFaceName.setText(type[9]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_10);
                break;
            case 2:
                faceStyle = 2;
                if (avatar.size() < 4) {
                    avatar.add(2, faceStyle);
                } else {
                    avatar.set(2, faceStyle);
                }
                // From style 2 onward name index is style minus 2 and the drawable number is style
                // minus 1.
                txtFaceName.setText(type[0]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_1);
                break;
            case 3:
                faceStyle = 3;
                if (avatar.size() < 4) {
                    avatar.add(2, faceStyle);
                } else {
                    avatar.set(2, faceStyle);
                }
                txtFaceName.setText(type[1]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_2);
                break;
            case 4:
                faceStyle = 4;
                if (avatar.size() < 4) {
                    avatar.add(2, faceStyle);
                } else {
                    avatar.set(2, faceStyle);
                }
                txtFaceName.setText(type[2]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_3);
                break;
            case 5:
                faceStyle = 5;
                if (avatar.size() < 4) {
                    avatar.add(2, faceStyle);
                } else {
                    avatar.set(2, faceStyle);
                }
                txtFaceName.setText(type[3]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_4);
                break;
            case 6:
                faceStyle = 6;
                if (avatar.size() < 4) {
                    avatar.add(2, faceStyle);
                } else {
                    avatar.set(2, faceStyle);
                }
                txtFaceName.setText(type[4]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_5);
                break;
            case 7:
                faceStyle = 7;
                if (avatar.size() < 4) {
                    avatar.add(2, faceStyle);
                } else {
                    avatar.set(2, faceStyle);
                }
                txtFaceName.setText(type[5]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_6);
                break;
            case 8:
                faceStyle = 8;
                if (avatar.size() < 4) {
                    avatar.add(2, faceStyle);
                } else {
                    avatar.set(2, faceStyle);
                }
                txtFaceName.setText(type[6]);
                imgFace.setImageResource(R.drawable.ic_avatar_face_7);
                break;
            case 9:
                faceStyle = 9;
                if (avatar.size() < 4) {
                    avatar.add(2, faceStyle);
                } else {
                    avatar.set(2, faceStyle);
                }
                txtFaceName.setText(type[7]);
                // Style 9 is the top of the Female and other carousels and the last case; it reads
                // name 7 with drawable face 8.
                imgFace.setImageResource(R.drawable.ic_avatar_face_8);
                break;
        }
    }

    /**
     * Writes slot 3 and applies a fixed color filter to the head image for a skin index 0 to 5. It
     * is the last of the four profile calls, so it completes the list's four entries only if the
     * earlier three each matched a case.
     */
    private void changeFaceColor(int index) {
        switch (index) {
            case 0:
                faceColor = 0;
                if (avatar.size() < 4) {
                    avatar.add(3, faceColor);
                } else {
                    avatar.set(3, faceColor);
                }
                // The head image carries the skin color; the face image drawn by changeFace gets
                // no filter.
                imgHead.setColorFilter(0xFFF7D3B2);
                break;

            case 1:
                faceColor = 1;
                if (avatar.size() < 4) {
                    avatar.add(3, faceColor);
                } else {
                    avatar.set(3, faceColor);
                }
                imgHead.setColorFilter(0xFFF6DFB6);
                break;
            case 2:
                faceColor = 2;
                if (avatar.size() < 4) {
                    avatar.add(3, faceColor);
                } else {
                    avatar.set(3, faceColor);
                }
                imgHead.setColorFilter(0xFFE4B291);
                break;
            case 3:
                faceColor = 3;
                if (avatar.size() < 4) {
                    avatar.add(3, faceColor);
                } else {
                    avatar.set(3, faceColor);
                }
                imgHead.setColorFilter(0xFFBD7456);
                break;
            case 4:
                faceColor = 4;
                if (avatar.size() < 4) {
                    avatar.add(3, faceColor);
                } else {
                    avatar.set(3, faceColor);
                }
                imgHead.setColorFilter(0xFF835F49);
                break;
            case 5:
                faceColor = 5;
                if (avatar.size() < 4) {
                    avatar.add(3, faceColor);
                } else {
                    avatar.set(3, faceColor);
                }
                // Index 5 is the last case; a larger stored value leaves slot 3 unfilled and the
                // list at three entries.
                imgHead.setColorFilter(0xFF7D6C61);
                break;

        }
    }


}
