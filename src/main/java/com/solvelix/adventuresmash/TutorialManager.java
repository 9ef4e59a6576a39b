package com.solvelix.adventuresmash;

/**
 * The tutorial's lessons, read on first use from the "lessons" array of data/tutorial.json, in
 * file order. A lesson is done once it is disabled; the player data keeps the done ids under
 * "tut".
 */
class TutorialManager
{
    static LessonStep[] lessons = null;

    public static LessonStep[] getLessons()
    {
        if (lessons == null)
        {
            lessons = new LessonStep[0];
            JsonObject root = new JsonObject().parse(ResourceReader.read("data/tutorial.json"));
            JsonArray list = root != null ? root.getArray("lessons") : null;
            if (list != null)
            {
                lessons = new LessonStep[list.size()];
                for (int i = 0; i < list.size(); i++)
                {
                    lessons[i] = new LessonStep().load(list.getObject(i));
                }
            }
        }
        return lessons;
    }

    public static LessonStep getLesson(int id)
    {
        for (LessonStep lesson : getLessons())
        {
            if (lesson.id == id)
            {
                return lesson;
            }
        }
        return null;
    }

    public static int completeLesson(int id)
    {
        LessonStep lesson = getLesson(id);
        if (lesson != null)
        {
            lesson.enabled = false;
        }
        return 0;
    }

    /**
     * The first lesson whose trigger holds on the host's current state, or null.
     */
    public static LessonStep findLessonGlobal(GameHost host)
    {
        for (LessonStep lesson : getLessons())
        {
            if (lesson.evaluate(host))
            {
                return lesson;
            }
        }
        return null;
    }

    /**
     * The first forced lesson that the board's removals trigger, or null.
     */
    public static LessonStep findLessonWithGlobal(GameHost host, int action, SearchableArray removals)
    {
        for (LessonStep lesson : getLessons())
        {
            if (lesson.triggerRemovals(host, removals))
            {
                return lesson;
            }
        }
        return null;
    }

    public static int writeTo(JsonObject pd)
    {
        JsonArray done = new JsonArray().init();
        for (LessonStep lesson : getLessons())
        {
            if (!lesson.enabled)
            {
                done.addInt(lesson.id);
            }
        }
        pd.putArray("tut", done);
        return 0;
    }

    public static int readFrom(JsonObject pd)
    {
        for (LessonStep lesson : getLessons())
        {
            lesson.resetState();
        }
        JsonArray done = pd.getArray("tut");
        if (done != null)
        {
            for (int i = 0; i < done.size(); i++)
            {
                completeLesson(done.getInt(i, -1));
            }
        }
        return 0;
    }
}
