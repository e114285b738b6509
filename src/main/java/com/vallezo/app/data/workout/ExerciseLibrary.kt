/*
 * Builds a fixed catalogue of exercises and a set of ready-made workout templates that point into
 * it, all when the object is first accessed. Each catalogue entry gets an id derived from its
 * display name by createExercise. The templates are then built by looking exercises up by exact
 * display name, and the resulting id goes into each template exercise. Property initialisers run
 * top to bottom, so builtIn must come before starters and seq must be assigned before starters
 * uses it. A single counter numbers both the template exercises and their sets.
 */
package com.vallezo.app.data.workout

/**
 * Built-in exercise library and starter templates.
 *
 * Names carry an equipment disambiguator in parentheses where a movement
 * exists in several implement variants (e.g. "Bench Press (Barbell)" vs
 * "(Dumbbell)").
 */
object ExerciseLibrary {

    /**
     * Turns a display name into an exercise whose id is a lowercase hyphenated slug of that name.
     * Two names that differ only in case or punctuation would produce the same id, so every name
     * in builtIn must be distinct after slugging.
     */
    private fun createExercise(name: String, part: BodyPart, category: Category): Exercise {
        // Each run of characters outside a-z and 0-9 (spaces, parentheses, apostrophes, and any
        // non-ASCII letters) collapses into a single hyphen. For example, "Bench Press (Barbell)"
        // becomes "bench press (barbell)" after lowercasing, then "bench-press-barbell-" after the
        // replace.
        val slug = name.lowercase().replace(Regex("[^a-z0-9]+"), "-")
            .trim('-')
        // After the leading and trailing hyphens are trimmed, the example above gives id
        // "bench-press-barbell", while name keeps the original display text.
        return Exercise(id = slug, name = name, bodyPart = part, category = category)
    }

    /**
     * The run block fills a local mutable list and yields it as a read-only List, so the catalogue
     * order is exactly the order of the add calls below. Entries are grouped by body part.
     */
    val builtIn: List<Exercise> = run {
        // The list stays local to this block; only the finished list escapes, through the block's
        // last expression.
        val exercises = mutableListOf<Exercise>()
        // chest
        exercises.add(createExercise("Bench Press (Barbell)", BodyPart.CHEST, Category.BARBELL))
        // Same movement, different implement: the parenthetical keeps the slug distinct, giving
        // "bench-press-dumbbell" instead of "bench-press-barbell".
        exercises.add(createExercise("Bench Press (Dumbbell)", BodyPart.CHEST, Category.DUMBBELL))
        exercises.add(createExercise("Bench Press (Smith Machine)", BodyPart.CHEST, Category.MACHINE))
        exercises.add(createExercise("Incline Bench Press (Barbell)", BodyPart.CHEST, Category.BARBELL))
        exercises.add(createExercise("Incline Bench Press (Dumbbell)", BodyPart.CHEST, Category.DUMBBELL))
        exercises.add(createExercise("Decline Bench Press (Barbell)", BodyPart.CHEST, Category.BARBELL))
        exercises.add(createExercise("Chest Press (Machine)", BodyPart.CHEST, Category.MACHINE))
        exercises.add(createExercise("Chest Fly (Dumbbell)", BodyPart.CHEST, Category.DUMBBELL))
        exercises.add(createExercise("Chest Fly (Machine)", BodyPart.CHEST, Category.MACHINE))
        // Cable-based movements here and below are filed under Category.MACHINE; no separate cable
        // category is used in this list.
        exercises.add(createExercise("Cable Crossover", BodyPart.CHEST, Category.MACHINE))
        // Same chest body part as the dip below, but filed under a different category: REPS_ONLY
        // here, WEIGHTED_BW there.
        exercises.add(createExercise("Push Up", BodyPart.CHEST, Category.REPS_ONLY))
        exercises.add(createExercise("Chest Dip", BodyPart.CHEST, Category.WEIGHTED_BW))
        // back
        exercises.add(createExercise("Deadlift (Barbell)", BodyPart.BACK, Category.BARBELL))
        exercises.add(createExercise("Bent Over Row (Barbell)", BodyPart.BACK, Category.BARBELL))
        exercises.add(createExercise("Bent Over Row (Dumbbell)", BodyPart.BACK, Category.DUMBBELL))
        exercises.add(createExercise("Seated Row (Cable)", BodyPart.BACK, Category.MACHINE))
        exercises.add(createExercise("Seated Row (Machine)", BodyPart.BACK, Category.MACHINE))
        // The hyphen already in the name survives slugging as a single hyphen, giving "t-bar-row".
        exercises.add(createExercise("T-Bar Row", BodyPart.BACK, Category.MACHINE))
        exercises.add(createExercise("Lat Pulldown (Cable)", BodyPart.BACK, Category.MACHINE))
        exercises.add(createExercise("Lat Pulldown (Close Grip)", BodyPart.BACK, Category.MACHINE))
        exercises.add(createExercise("Pull Up", BodyPart.BACK, Category.WEIGHTED_BW))
        // This gives "pull-up-assisted", which is distinct from the unassisted "pull-up" two lines
        // up, and uses ASSISTED_BW instead of WEIGHTED_BW.
        exercises.add(createExercise("Pull Up (Assisted)", BodyPart.BACK, Category.ASSISTED_BW))
        exercises.add(createExercise("Chin Up", BodyPart.BACK, Category.WEIGHTED_BW))
        exercises.add(createExercise("Straight Arm Pulldown", BodyPart.BACK, Category.MACHINE))
        exercises.add(createExercise("Back Extension", BodyPart.BACK, Category.WEIGHTED_BW))
        exercises.add(createExercise("Back Extension (Machine)", BodyPart.BACK, Category.MACHINE))
        exercises.add(createExercise("Shrug (Dumbbell)", BodyPart.BACK, Category.DUMBBELL))
        exercises.add(createExercise("Shrug (Barbell)", BodyPart.BACK, Category.BARBELL))
        // legs
        exercises.add(createExercise("Squat (Barbell)", BodyPart.LEGS, Category.BARBELL))
        exercises.add(createExercise("Front Squat (Barbell)", BodyPart.LEGS, Category.BARBELL))
        // A name with no parenthetical slugs directly, to "goblet-squat"; templates must still use
        // this exact spelling to find it.
        exercises.add(createExercise("Goblet Squat", BodyPart.LEGS, Category.DUMBBELL))
        exercises.add(createExercise("Hack Squat (Machine)", BodyPart.LEGS, Category.MACHINE))
        exercises.add(createExercise("Leg Press", BodyPart.LEGS, Category.MACHINE))
        exercises.add(createExercise("Leg Extension (Machine)", BodyPart.LEGS, Category.MACHINE))
        exercises.add(createExercise("Lying Leg Curl (Machine)", BodyPart.LEGS, Category.MACHINE))
        exercises.add(createExercise("Seated Leg Curl (Machine)", BodyPart.LEGS, Category.MACHINE))
        exercises.add(createExercise("Romanian Deadlift (Barbell)", BodyPart.LEGS, Category.BARBELL))
        exercises.add(createExercise("Romanian Deadlift (Dumbbell)", BodyPart.LEGS, Category.DUMBBELL))
        exercises.add(createExercise("Bulgarian Split Squat", BodyPart.LEGS, Category.DUMBBELL))
        exercises.add(createExercise("Walking Lunge (Dumbbell)", BodyPart.LEGS, Category.DUMBBELL))
        exercises.add(createExercise("Hip Thrust (Barbell)", BodyPart.LEGS, Category.BARBELL))
        exercises.add(createExercise("Hip Abductor (Machine)", BodyPart.LEGS, Category.MACHINE))
        exercises.add(createExercise("Hip Adductor (Machine)", BodyPart.LEGS, Category.MACHINE))
        exercises.add(createExercise("Standing Calf Raise", BodyPart.LEGS, Category.MACHINE))
        exercises.add(createExercise("Seated Calf Raise", BodyPart.LEGS, Category.MACHINE))
        // shoulders
        exercises.add(createExercise("Overhead Press (Barbell)", BodyPart.SHOULDERS, Category.BARBELL))
        exercises.add(createExercise("Shoulder Press (Dumbbell)", BodyPart.SHOULDERS, Category.DUMBBELL))
        exercises.add(createExercise("Shoulder Press (Machine)", BodyPart.SHOULDERS, Category.MACHINE))
        exercises.add(createExercise("Arnold Press (Dumbbell)", BodyPart.SHOULDERS, Category.DUMBBELL))
        exercises.add(createExercise("Lateral Raise (Dumbbell)", BodyPart.SHOULDERS, Category.DUMBBELL))
        exercises.add(createExercise("Lateral Raise (Cable)", BodyPart.SHOULDERS, Category.MACHINE))
        exercises.add(createExercise("Front Raise (Dumbbell)", BodyPart.SHOULDERS, Category.DUMBBELL))
        exercises.add(createExercise("Front Raise (Cable)", BodyPart.SHOULDERS, Category.MACHINE))
        exercises.add(createExercise("Rear Delt Fly (Dumbbell)", BodyPart.SHOULDERS, Category.DUMBBELL))
        exercises.add(createExercise("Reverse Fly (Machine)", BodyPart.SHOULDERS, Category.MACHINE))
        exercises.add(createExercise("Face Pull (Cable)", BodyPart.SHOULDERS, Category.MACHINE))
        exercises.add(createExercise("Upright Row (Barbell)", BodyPart.SHOULDERS, Category.BARBELL))
        // arms
        exercises.add(createExercise("Bicep Curl (Barbell)", BodyPart.ARMS, Category.BARBELL))
        exercises.add(createExercise("Bicep Curl (Dumbbell)", BodyPart.ARMS, Category.DUMBBELL))
        exercises.add(createExercise("Bicep Curl (Cable)", BodyPart.ARMS, Category.MACHINE))
        exercises.add(createExercise("Hammer Curl (Dumbbell)", BodyPart.ARMS, Category.DUMBBELL))
        exercises.add(createExercise("Preacher Curl (Machine)", BodyPart.ARMS, Category.MACHINE))
        // Lowercasing makes the id "ez-bar-curl"; the capitalisation affects only the displayed
        // name.
        exercises.add(createExercise("EZ Bar Curl", BodyPart.ARMS, Category.BARBELL))
        exercises.add(createExercise("Concentration Curl", BodyPart.ARMS, Category.DUMBBELL))
        exercises.add(createExercise("Triceps Pushdown (Cable)", BodyPart.ARMS, Category.MACHINE))
        exercises.add(createExercise("Overhead Triceps Extension (Cable)", BodyPart.ARMS, Category.MACHINE))
        exercises.add(createExercise("Overhead Triceps Extension (Dumbbell)", BodyPart.ARMS, Category.DUMBBELL))
        exercises.add(createExercise("Skullcrusher (Barbell)", BodyPart.ARMS, Category.BARBELL))
        exercises.add(createExercise("Close Grip Bench Press", BodyPart.ARMS, Category.BARBELL))
        exercises.add(createExercise("Bench Dip", BodyPart.ARMS, Category.REPS_ONLY))
        exercises.add(createExercise("Triceps Dip", BodyPart.ARMS, Category.WEIGHTED_BW))
        exercises.add(createExercise("Triceps Dip (Assisted)", BodyPart.ARMS, Category.ASSISTED_BW))
        // core
        exercises.add(createExercise("Plank", BodyPart.CORE, Category.DURATION))
        exercises.add(createExercise("Crunch", BodyPart.CORE, Category.REPS_ONLY))
        exercises.add(createExercise("Cable Crunch", BodyPart.CORE, Category.MACHINE))
        exercises.add(createExercise("Hanging Leg Raise", BodyPart.CORE, Category.REPS_ONLY))
        exercises.add(createExercise("Flat Leg Raise", BodyPart.CORE, Category.REPS_ONLY))
        exercises.add(createExercise("Russian Twist", BodyPart.CORE, Category.WEIGHTED_BW))
        exercises.add(createExercise("Ab Wheel", BodyPart.CORE, Category.REPS_ONLY))
        exercises.add(createExercise("Side Plank", BodyPart.CORE, Category.DURATION))
        // olympic / full body
        exercises.add(createExercise("Clean and Jerk", BodyPart.OLYMPIC, Category.BARBELL))
        exercises.add(createExercise("Power Clean", BodyPart.OLYMPIC, Category.BARBELL))
        exercises.add(createExercise("Snatch", BodyPart.OLYMPIC, Category.BARBELL))
        exercises.add(createExercise("Kettlebell Swing", BodyPart.FULL_BODY, Category.DUMBBELL))
        exercises.add(createExercise("Thruster (Barbell)", BodyPart.FULL_BODY, Category.BARBELL))
        exercises.add(createExercise("Burpee", BodyPart.FULL_BODY, Category.REPS_ONLY))
        exercises.add(createExercise("Ball Slams", BodyPart.FULL_BODY, Category.REPS_ONLY))
        // The apostrophe counts as a non-alphanumeric run, so the id is "farmer-s-walk".
        exercises.add(createExercise("Farmer's Walk", BodyPart.FULL_BODY, Category.DUMBBELL))
        // cardio
        exercises.add(createExercise("Treadmill Run", BodyPart.CARDIO, Category.CARDIO))
        exercises.add(createExercise("Incline Walk", BodyPart.CARDIO, Category.CARDIO))
        exercises.add(createExercise("Cycling (Stationary)", BodyPart.CARDIO, Category.CARDIO))
        exercises.add(createExercise("Rowing (Machine)", BodyPart.CARDIO, Category.CARDIO))
        exercises.add(createExercise("Elliptical", BodyPart.CARDIO, Category.CARDIO))
        exercises.add(createExercise("Stair Climber", BodyPart.CARDIO, Category.DURATION))
        exercises.add(createExercise("Jump Rope", BodyPart.CARDIO, Category.DURATION))
        exercises.add(createExercise("Battle Ropes", BodyPart.CARDIO, Category.DURATION))
        // The run block returns this as its last expression, and that list becomes builtIn.
        exercises
    }

    /**
     * One counter is shared by template exercises and their sets, so every id it hands out is
     * unique across both kinds within a process. It is declared after builtIn and before starters,
     * so it holds 1 by the time the first template is built.
     */
    private var seq = 1L
    /**
     * Resolves a catalogue entry by exact display name and wraps it with default sets. The lookup
     * through first throws NoSuchElementException when no name matches; because it runs while the
     * object initialises, a misspelt name breaks access to the whole object.
     */
    private fun createWorkoutExercise(name: String, count: Int, reps: Int): WExercise {
        // The exercise takes its id before its sets are numbered. In "Full Body A", Squat gets id
        // 1 and its three sets get 2, 3 and 4; Bench Press then gets 5, and its sets get 6, 7 and
        // 8.
        val id = seq++
        val exerciseId = builtIn.first { e -> e.name == name }.id
        // The sets are numbered after the exercise, so each set id is greater than its parent's id
        // and smaller than the next exercise's id.
        val defSets = sets(count, reps)
        // Only the catalogue id is stored, not the Exercise object, so a template refers to the
        // catalogue through the slug.
        return WExercise(id, exerciseId, defSets)
    }

    /**
     * Creates count sets with a pre-filled rep target. A count of 0 gives an empty list, and a
     * negative count makes List throw IllegalArgumentException.
     */
    private fun sets(count: Int, reps: Int): List<WSet> {
        // List calls the initialiser once per index, in ascending order, so set ids are
        // consecutive. For example, count 3 starting from seq 2 gives ids 2, 3 and 4.
        return List(count) {
            // The rep target is stored as text. A positive reps such as 8 becomes "8", while 0 or
            // a negative value becomes an empty string; "Plank" with 3 and 0 therefore gets three
            // sets with an empty reps value.
            WSet(id = seq++, reps = if (reps > 0) reps.toString() else "")
        }
    }

    /** Starter templates referencing library names by id at build time. */
    val starters: List<Template> = listOf(
        // full body
        Template(
            id = "starter-full-a", name = "Full Body A", starter = true,
            exercises = listOf(
                createWorkoutExercise("Squat (Barbell)", 3, 8),
                createWorkoutExercise("Bench Press (Barbell)", 3, 8),
                createWorkoutExercise("Seated Row (Cable)", 3, 10),
                createWorkoutExercise("Lateral Raise (Dumbbell)", 3, 12),
                createWorkoutExercise("Plank", 3, 0)
            )
        ),
        Template(
            id = "starter-full-b", name = "Full Body B", starter = true,
            exercises = listOf(
                createWorkoutExercise("Romanian Deadlift (Barbell)", 3, 8),
                createWorkoutExercise("Shoulder Press (Dumbbell)", 3, 10),
                createWorkoutExercise("Lat Pulldown (Cable)", 3, 10),
                createWorkoutExercise("Leg Press", 3, 12),
                createWorkoutExercise("Bicep Curl (Dumbbell)", 2, 12),
                createWorkoutExercise("Triceps Pushdown (Cable)", 2, 12)
            )
        ),
        // classic PPL
        Template(
            id = "starter-push", name = "Push", starter = true,
            exercises = listOf(
                createWorkoutExercise("Bench Press (Barbell)", 4, 8),
                createWorkoutExercise("Incline Bench Press (Dumbbell)", 3, 10),
                createWorkoutExercise("Shoulder Press (Machine)", 3, 10),
                createWorkoutExercise("Lateral Raise (Dumbbell)", 3, 15),
                createWorkoutExercise("Triceps Pushdown (Cable)", 3, 12)
            )
        ),
        Template(
            id = "starter-pull", name = "Pull", starter = true,
            exercises = listOf(
                createWorkoutExercise("Deadlift (Barbell)", 3, 5),
                createWorkoutExercise("Lat Pulldown (Cable)", 3, 10),
                createWorkoutExercise("Seated Row (Cable)", 3, 10),
                createWorkoutExercise("Face Pull (Cable)", 3, 15),
                createWorkoutExercise("Bicep Curl (Barbell)", 3, 10),
                createWorkoutExercise("Hammer Curl (Dumbbell)", 2, 12)
            )
        ),
        Template(
            id = "starter-legs", name = "Legs", starter = true,
            exercises = listOf(
                createWorkoutExercise("Squat (Barbell)", 4, 8),
                createWorkoutExercise("Romanian Deadlift (Barbell)", 3, 10),
                createWorkoutExercise("Leg Press", 3, 12),
                createWorkoutExercise("Leg Extension (Machine)", 3, 12),
                createWorkoutExercise("Seated Leg Curl (Machine)", 3, 12),
                createWorkoutExercise("Standing Calf Raise", 3, 15)
            )
        ),
        // upper / lower
        Template(
            id = "starter-upper", name = "Upper", starter = true,
            exercises = listOf(
                createWorkoutExercise("Bench Press (Barbell)", 3, 8),
                createWorkoutExercise("Bent Over Row (Barbell)", 3, 8),
                createWorkoutExercise("Shoulder Press (Dumbbell)", 3, 10),
                createWorkoutExercise("Lat Pulldown (Cable)", 3, 10),
                createWorkoutExercise("Bicep Curl (Dumbbell)", 2, 12),
                createWorkoutExercise("Triceps Pushdown (Cable)", 2, 12)
            )
        ),
        Template(
            id = "starter-lower", name = "Lower", starter = true,
            exercises = listOf(
                createWorkoutExercise("Squat (Barbell)", 3, 8),
                createWorkoutExercise("Romanian Deadlift (Dumbbell)", 3, 10),
                createWorkoutExercise("Bulgarian Split Squat", 3, 10),
                createWorkoutExercise("Lying Leg Curl (Machine)", 3, 12),
                createWorkoutExercise("Standing Calf Raise", 3, 15),
                createWorkoutExercise("Hanging Leg Raise", 3, 12)
            )
        ),
        // equipment-specific
        Template(
            id = "starter-db-full", name = "Dumbbell-Only Full Body", starter = true,
            exercises = listOf(
                createWorkoutExercise("Goblet Squat", 3, 12),
                createWorkoutExercise("Bench Press (Dumbbell)", 3, 10),
                createWorkoutExercise("Bent Over Row (Dumbbell)", 3, 10),
                createWorkoutExercise("Shoulder Press (Dumbbell)", 3, 10),
                createWorkoutExercise("Romanian Deadlift (Dumbbell)", 3, 10),
                createWorkoutExercise("Hammer Curl (Dumbbell)", 2, 12)
            )
        ),
        // simple linear progression (5x5)
        Template(
            id = "starter-5x5-a", name = "Beginner 5×5 A", starter = true,
            exercises = listOf(
                createWorkoutExercise("Squat (Barbell)", 5, 5),
                createWorkoutExercise("Bench Press (Barbell)", 5, 5),
                createWorkoutExercise("Bent Over Row (Barbell)", 5, 5)
            )
        ),
        Template(
            id = "starter-5x5-b", name = "Beginner 5×5 B", starter = true,
            exercises = listOf(
                createWorkoutExercise("Squat (Barbell)", 5, 5),
                createWorkoutExercise("Overhead Press (Barbell)", 5, 5),
                createWorkoutExercise("Deadlift (Barbell)", 1, 5)
            )
        )
    )
}
