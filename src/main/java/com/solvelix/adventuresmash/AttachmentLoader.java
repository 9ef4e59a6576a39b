/*
 * Creates region attachments by looking up the requested name in an atlas, which must be set
 * through setAtlas first. Any type other than 0 is rejected with a BaseException.
 */
package com.solvelix.adventuresmash;

class AttachmentLoader implements AttachmentFactory {
    AtlasSource atlas = null;

    public final AttachmentLoader setAtlas(AtlasSource atl) {
        if (atl == null) {
            throw new SkeletonException().withMessage("atlas cannot be null.");
        }
        atlas = atl;
        return this;
    }

    @Override
    public final Attachment newAttachment(EventData data, int type, String name) {
        if (type != 0) {
            throw new BaseException().initMessage("Unknown attachment type: " + String.valueOf(type));
        }
        // A missing region raises an error instead of returning a null attachment, and the message
        // names the region.
        Sprite region = atlas.findRegion(name);
        if (region == null) {
            throw new BaseException().initMessage("Region not found in atlas: " + name + " (" + String.valueOf(type) + ")");
        }
        RegionAttachment att = new RegionAttachment().init(name, 0);
        att.region = region;
        return att;
    }
}
