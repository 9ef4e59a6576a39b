package im.getsocial.sdk.core.resources.entities;

import com.google.gson.aa;

import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.RelationshipStatus;

public class Game extends CoreEntity {

    @Override
    protected void parse(aa json) throws Exception {
        // Entity fields are under "game", with "relationshipStatus" beside it.
        super.parse(json.e("game"));

        this.relationshipStatus = (RelationshipStatus) new ResourceFactory<>(RelationshipStatus.class, json.e("relationshipStatus")).get(0);
    }
}
