/*
 * Receives attribution updates from the Adjust SDK and forwards the network, campaign, ad group,
 * creative, tracker name and tracker token to Bridge2.setAttribution, passing true as the last
 * argument on every call.
 */
package com.solvelix.adventuresmash;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

final class AttributionListener implements OnAttributionChangedListener {
   @Override
   public void onAttributionChanged(AdjustAttribution attribution) {
      // A null attribution is ignored. Missing fields become empty strings, so Bridge2.setAttribution
      // never receives null.
      if(attribution != null) {
         String network = attribution.network != null?attribution.network:"";
         String campaign = attribution.campaign != null?attribution.campaign:"";
         String adgroup = attribution.adgroup != null?attribution.adgroup:"";
         String creative = attribution.creative != null?attribution.creative:"";
         String trackerName = attribution.trackerName != null?attribution.trackerName:"";
         String trackerToken = attribution.trackerToken != null?attribution.trackerToken:"";
         // Arguments keep the order in which the fields are read above.
         Bridge2.setAttribution(network, campaign, adgroup, creative, trackerName, trackerToken, true);
      }

   }
}
