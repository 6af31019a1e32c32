/*
 * Adapts a list of JSON network entries for an Android spinner, showing each entry's "Name" text
 * beside a matching icon. getView builds the closed spinner's selected view, and getDropDownView
 * builds each popup row from a separate dialog layout and starts a spin animation on it. Both
 * inflate a new view on each call, read the JSONObject at the position from the ArrayAdapter's
 * backing list, and pass the name to setIconForNetwork, which turns keywords into drawables.
 */
package isaac.aniceta.coderph.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.pub.wsmobily.friendsvpn.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class NetworkSpinnerAdapter extends ArrayAdapter {
    public NetworkSpinnerAdapter(Context context, ArrayList<JSONObject> data) {
        // The resource passed to the superclass is not used for rendering, because both view
        // methods inflate their own layouts.
        super(context, R.layout.layout_spinner_networks, data);
    }


    @Override
    public Object getItem(int position){
        // Returns the backing JSONObject as a plain Object, so callers must cast it to read
        // fields.
        return super.getItem(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The popup uses the dialog layout, so both layouts must define networkImage and
        // networkName ids or findViewById returns null.
        View spinnerNetworkLayout = inflater.inflate(R.layout.layout_spinner_networks_dialog, parent, false);

        ImageView networkImage = spinnerNetworkLayout.findViewById(R.id.networkImage);
        TextView networkName = spinnerNetworkLayout.findViewById(R.id.networkName);
        // The cast holds because the constructor accepts only an ArrayList of JSONObject.
        JSONObject network = (JSONObject) super.getItem(position);

        try {
            // If the "Name" key is missing, getString throws a JSONException. The catch then
            // leaves the text and image at the layout's defaults instead of failing the whole
            // spinner.
            String name = network.getString("Name");
            networkName.setText(name);
            setIconForNetwork(name, networkImage);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The animation runs each time a popup row is built, so rows animate again when they are
        // re-created during scrolling.
        spinnerNetworkLayout.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.anim_spin));

        return spinnerNetworkLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The closed spinner shows only the selected entry, which uses the compact layout.
        View spinnerNetworkLayout = inflater.inflate(R.layout.layout_spinner_networks, parent,
                false);

        ImageView networkImage = spinnerNetworkLayout.findViewById(R.id.networkImage);
        TextView networkName = spinnerNetworkLayout.findViewById(R.id.networkName);
        JSONObject network = (JSONObject) super.getItem(position);

        try {
            String name = network.getString("Name");
            networkName.setText(name);
            // This uses the same icon mapping as the popup, so the selected item matches its row
            // in the list.
            setIconForNetwork(name, networkImage);
        }catch (Exception e){
            e.printStackTrace();
        }
        return spinnerNetworkLayout;
    }


    // Picks an icon by the first keyword found in the lower-cased network name; order matters.
    public final void setIconForNetwork(String name, ImageView imageView){
        // Lower-casing makes the matching case-insensitive, so "WhatsApp" and "WHATSAPP" both
        // match.
        name = name.toLowerCase();
        // Priority follows the order of these checks, not where a keyword appears in the name. "TM
        // Data" lower-cases to "tm data" and gets the data icon because "data" is tested before
        // "tm", and "youtube whatsapp" gets the WhatsApp icon.
        if(name.contains("data") || name.contains("wifi")){
            imageView.setImageResource(R.drawable.ic_data_black);
        }else if (name.contains("whatsapp")){
            imageView.setImageResource(R.drawable.ic_whatsapp);
        }else if (name.contains("facebook")){
            imageView.setImageResource(R.drawable.ic_facebook);
        }else if (name.contains("twitter")){
            imageView.setImageResource(R.drawable.ic_twitter);
        }
        else if (name.contains("youtube")){
            imageView.setImageResource(R.drawable.ic_youtube);
        }else if (name.contains("wechat")){
            imageView.setImageResource(R.drawable.ic_wechat);
        }else if (name.contains("netflix")){
            imageView.setImageResource(R.drawable.ic_netflix);
        }else if (name.contains("tiktok")){
            imageView.setImageResource(R.drawable.ic_tiktok);
        }
        else if (name.contains("gtm")){
            // Because "gtm" is tested before "tm", a name like "gtm promo" gets its own icon and
            // does not fall through to the TM icon.
            imageView.setImageResource(R.drawable.ic_gtm);
        }
        else if (name.contains("globe switch")){
            // A name containing both "globe switch" and "tm" gets the globe icon here before the
            // "tm" test is reached.
            imageView.setImageResource(R.drawable.ic_globe);
        }else if(name.contains("tm"))
            imageView.setImageResource(R.drawable.ic_tm);
        else if(name.contains("globe"))
            imageView.setImageResource(R.drawable.ic_globe);
        else if(name.contains("smart"))
            imageView.setImageResource(R.drawable.ic_smart);
        else if(name.contains("tnt"))
            imageView.setImageResource(R.drawable.ic_tnt);
        else if(name.contains("sun"))
            imageView.setImageResource(R.drawable.ic_sun);
        else if(name.contains("viva"))
            imageView.setImageResource(R.drawable.ic_viva);
        else if(name.contains("la post"))
            imageView.setImageResource(R.drawable.ic_lapost);
        else if(name.contains("sfr"))
            imageView.setImageResource(R.drawable.ic_sfr);
        else if(name.contains("etisalat"))
            imageView.setImageResource(R.drawable.ic_etisalat);
        else if(name.contains("du"))
            imageView.setImageResource(R.drawable.ic_du);
        else if(name.contains("zain"))
            imageView.setImageResource(R.drawable.ic_zain);
        else if(name.contains("stc"))
            imageView.setImageResource(R.drawable.ic_stc);
        else if(name.contains("mobily"))
            imageView.setImageResource(R.drawable.ic_mobily);
        else if(name.contains("vivobee") || name.contains("vivobe"))
            imageView.setImageResource(R.drawable.ic_vivobee);
        else if(name.contains("vodafone"))
            imageView.setImageResource(R.drawable.ic_vodafone);
        else if(name.contains("ooredoo"))
            imageView.setImageResource(R.drawable.ic_ooredoo);
        else if(name.contains("dhiraagu"))
            imageView.setImageResource(R.drawable.ic_dhiraagu);
        else if(name.contains("lebara"))
            imageView.setImageResource(R.drawable.ic_lebera);
        else if(name.contains("jio"))
            imageView.setImageResource(R.drawable.ic_jio);
        else if(name.contains("airtel"))
            imageView.setImageResource(R.drawable.ic_airtel);
        else if(name.contains("digi"))
            imageView.setImageResource(R.drawable.ic_digi);
        else if(name.contains("starhub"))
            imageView.setImageResource(R.drawable.ic_starhub);
        else if(name.contains("imagin"))
            imageView.setImageResource(R.drawable.ic_imagin);
        else
            imageView.setImageResource(R.drawable.ic_default);
    }

}
