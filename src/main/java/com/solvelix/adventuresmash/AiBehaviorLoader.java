/*
 * Loads AI behaviour profiles from data/ai.json into a table keyed by name and hands them out by
 * name. The static methods go through the static instance, which must be set and loaded before
 * they are called.
 */
package com.solvelix.adventuresmash;

class AiBehaviorLoader
{   
    /**
     * A missing id is logged and answered with a freshly built profile named default, with plan
     * limit 2 and dBias 0.6. That profile is not added to the table.
     */
    public static AiBehavior getPlan(String behaviorId)
    {
        AiBehavior plan = instance.table.get(behaviorId);
        if (plan == null)
        {
            plan = (new AiBehavior()).configure("default", 2, (float)0.6, (float)1, (float)0.1, (float)0, (float)0, (float)0, (float)9);
            StringUtils.logMessage("***** Missing AI file = " + behaviorId);
        }
        return plan;
    }
    public static AiBehavior[] getAllPlans()
    {
        int i = 0;
        // Sized from the table's count, then filled in iteration order.
        AiBehavior[] result = new AiBehavior[instance.table.count(false)];
        
        BehaviorIterator iterator = instance.table.values().createIterator();
        while (iterator.hasNext())
        {
            AiBehavior behavior = iterator.next();
            result[i++] = behavior;
        }
        return result;
    }
    public final AiBehaviorLoader load()
    {
        JsonObject data = new JsonObject().parse(MainGame.resolveText("data/ai.json"));
        JsonArray behaviorList = data.getArray("behaviors");
        if (behaviorList != null)
        {
            int n = behaviorList.size();
            for (int i = 0; i < n; i++)
            {
                JsonObject config = behaviorList.getObject(i);
                String behaviorId = config.getString("name", "missing");
                AiBehavior plan = new AiBehavior();
                plan.load(behaviorId, config);
                // Entries without a name read as the literal missing and are parsed but not
                // stored.
                if (behaviorId.compareTo("missing") != 0)
                {
                    table.put(behaviorId, plan);
                }
            }
        }
        return this;
    }
    static AiBehaviorLoader instance;
    SortedStringSet table;
        
    {
        table = (new SortedStringSet()).reset();
    }
}
